package com.velrator.stubs.debug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Stand-in for an embedded debugger's debug target: a little-endian target whose memory from the base address
 * on is the bytes of a file, read and written in place. Bytes outside the file cannot be read; a read that lies
 * wholly outside it fails.
 */
public class FileDebugTarget extends DebugElement implements IDebugTarget, IMemoryBlockRetrievalExtension {

	public static final String MODEL_ID = "com.velrator.stubs.debug"; //$NON-NLS-1$

	private final ILaunch fLaunch;
	private final File fFile;
	private final BigInteger fBaseAddress;
	private final FileThread fThread;
	private boolean fSuspended = true;
	private boolean fTerminated;

	public FileDebugTarget(ILaunch launch, File file, BigInteger baseAddress) {
		super(null);
		fLaunch = launch;
		fFile = file;
		fBaseAddress = baseAddress;
		fThread = new FileThread(this);
		fireCreationEvent();
		fThread.fireCreationEvent();
		fThread.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	/** @return the address that a hexadecimal ("0x...") or decimal text names */
	public static BigInteger parseAddress(String text) {
		String address = text.trim().toLowerCase();
		return address.startsWith("0x") ? new BigInteger(address.substring(2), 16) : new BigInteger(address); //$NON-NLS-1$
	}

	private DebugException failure(String message) {
		return new DebugException(new Status(IStatus.ERROR, MODEL_ID, DebugException.TARGET_REQUEST_FAILED, message, null));
	}

	/** @return the target's bytes from the address on; those outside the file are flagged unreadable */
	synchronized MemoryByte[] getBytes(BigInteger address, int length) throws DebugException {
		long offset = address.subtract(fBaseAddress).longValue();
		long fileLength = fFile.length();
		if (offset >= fileLength || offset + length <= 0) {
			throw failure(String.format("Cannot read memory at 0x%X", address)); //$NON-NLS-1$
		}
		long first = Math.max(offset, 0);
		byte[] values = new byte[(int) (Math.min(offset + length, fileLength) - first)];
		try (RandomAccessFile memory = new RandomAccessFile(fFile, "r")) { //$NON-NLS-1$
			memory.seek(first);
			memory.readFully(values);
		} catch (IOException e) {
			throw failure(e.getMessage());
		}
		MemoryByte[] bytes = new MemoryByte[length];
		for (int i = 0; i < length; i++) {
			long index = offset + i - first;
			bytes[i] = index >= 0 && index < values.length
					? new MemoryByte(values[(int) index],
							(byte) (MemoryByte.READABLE | MemoryByte.WRITABLE | MemoryByte.ENDIANESS_KNOWN))
					: new MemoryByte((byte) 0, (byte) 0);
		}
		return bytes;
	}

	/** writes bytes that lie in the file */
	synchronized void setBytes(BigInteger address, byte[] bytes) throws DebugException {
		long offset = address.subtract(fBaseAddress).longValue();
		if (offset < 0 || offset + bytes.length > fFile.length()) {
			throw failure(String.format("Cannot write memory at 0x%X", address)); //$NON-NLS-1$
		}
		try (RandomAccessFile memory = new RandomAccessFile(fFile, "rw")) { //$NON-NLS-1$
			memory.seek(offset);
			memory.write(bytes);
		} catch (IOException e) {
			throw failure(e.getMessage());
		}
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return fLaunch;
	}

	@Override
	public String getModelIdentifier() {
		return MODEL_ID;
	}

	@Override
	public IProcess getProcess() {
		return null;
	}

	@Override
	public IThread[] getThreads() {
		return fTerminated ? new IThread[0] : new IThread[] { fThread };
	}

	@Override
	public boolean hasThreads() {
		return !fTerminated;
	}

	@Override
	public String getName() {
		return String.format("File target %s at 0x%X", fFile.getName(), fBaseAddress); //$NON-NLS-1$
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return !fTerminated;
	}

	@Override
	public boolean isTerminated() {
		return fTerminated;
	}

	@Override
	public void terminate() {
		fTerminated = true;
		fThread.fireTerminateEvent();
		fireTerminateEvent();
	}

	@Override
	public boolean canResume() {
		return fSuspended && !fTerminated;
	}

	@Override
	public boolean canSuspend() {
		return !fSuspended && !fTerminated;
	}

	@Override
	public boolean isSuspended() {
		return fSuspended;
	}

	@Override
	public void resume() {
		fSuspended = false;
		fThread.fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() {
		fSuspended = true;
		fThread.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
		// no breakpoints
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// no breakpoints
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		// no breakpoints
	}

	@Override
	public boolean canDisconnect() {
		return false;
	}

	@Override
	public void disconnect() {
		// cannot disconnect
	}

	@Override
	public boolean isDisconnected() {
		return false;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return true;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		// IMemoryBlockRetrieval asks for a block of the given length, but this stub ignores
		// length. The block runs from startAddress to the end of the file, as getLength computes.
		return new FileMemoryBlock(this, BigInteger.valueOf(startAddress), "0x" + Long.toHexString(startAddress)); //$NON-NLS-1$
	}

	@Override
	public IMemoryBlockExtension getExtendedMemoryBlock(String expression, Object context) throws DebugException {
		try {
			return new FileMemoryBlock(this, parseAddress(expression), expression);
		} catch (NumberFormatException e) {
			throw failure("Not an address: " + expression); //$NON-NLS-1$
		}
	}

	/** @return the number of bytes of the file from the address on */
	BigInteger getLength(BigInteger address) {
		return BigInteger.valueOf(Math.max(0, fFile.length() - address.subtract(fBaseAddress).longValue()));
	}
}
