package com.velrator.stubs.debug;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.internal.ui.memory.IPersistableDebugElement;

/**
 * Stand-in for an embedded debugger's memory block: target memory from an address on. It keeps the properties
 * that the IDE's own renderings (com.velrator.*) store on it, as the IDE's debugger does; other renderings
 * keep their preferences.
 */
public class FileMemoryBlock extends DebugElement implements IMemoryBlockExtension, IPersistableDebugElement {

	private final BigInteger fAddress;
	private final String fExpression;
	private final Map<String, Object> fProperties = new HashMap<>();
	private final Set<Object> fConnections = new LinkedHashSet<>();

	FileMemoryBlock(FileDebugTarget target, BigInteger address, String expression) {
		super(target);
		fAddress = address;
		fExpression = expression;
	}

	private FileDebugTarget getTarget() {
		return (FileDebugTarget) getDebugTarget();
	}

	@Override
	public String getModelIdentifier() {
		return FileDebugTarget.MODEL_ID;
	}

	@Override
	public String getExpression() {
		return fExpression;
	}

	@Override
	public BigInteger getBigBaseAddress() {
		return fAddress;
	}

	@Override
	public BigInteger getMemoryBlockStartAddress() {
		// A null hard start address tells the Eclipse memory view that it may read at any address
		// below the base. This stub still fails a read that lies wholly outside the file.
		return null;
	}

	@Override
	public BigInteger getMemoryBlockEndAddress() {
		return null;
	}

	@Override
	public BigInteger getBigLength() {
		return getTarget().getLength(fAddress);
	}

	@Override
	public int getAddressSize() {
		return 4;
	}

	@Override
	public boolean supportBaseAddressModification() {
		return false;
	}

	@Override
	public boolean supportsChangeManagement() {
		return false;
	}

	@Override
	public void setBaseAddress(BigInteger address) throws DebugException {
		throw new DebugException(Status.error("The base address cannot be changed")); //$NON-NLS-1$
	}

	@Override
	public MemoryByte[] getBytesFromOffset(BigInteger unitOffset, long addressableUnits) throws DebugException {
		return getBytesFromAddress(fAddress.add(unitOffset), addressableUnits);
	}

	@Override
	public MemoryByte[] getBytesFromAddress(BigInteger address, long units) throws DebugException {
		return getTarget().getBytes(address, (int) units);
	}

	@Override
	public void setValue(BigInteger offset, byte[] bytes) throws DebugException {
		getTarget().setBytes(fAddress.add(offset), bytes);
		fireChangeEvent(DebugEvent.CONTENT);
	}

	@Override
	public void connect(Object client) {
		fConnections.add(client);
	}

	@Override
	public void disconnect(Object client) {
		fConnections.remove(client);
	}

	@Override
	public Object[] getConnections() {
		return fConnections.toArray();
	}

	@Override
	public void dispose() {
		fConnections.clear();
	}

	@Override
	public IMemoryBlockRetrieval getMemoryBlockRetrieval() {
		return getTarget();
	}

	@Override
	public int getAddressableSize() {
		return 1;
	}

	@Override
	public long getStartAddress() {
		return fAddress.longValue();
	}

	@Override
	public long getLength() {
		return getBigLength().longValue();
	}

	@Override
	public byte[] getBytes() throws DebugException {
		MemoryByte[] memory = getBytesFromAddress(fAddress, getLength());
		byte[] bytes = new byte[memory.length];
		for (int i = 0; i < memory.length; i++) {
			bytes[i] = memory[i].getValue();
		}
		return bytes;
	}

	@Override
	public boolean supportsValueModification() {
		return true;
	}

	@Override
	public void setValue(long offset, byte[] bytes) throws DebugException {
		setValue(BigInteger.valueOf(offset), bytes);
	}

	@Override
	public Object getProperty(Object context, String propertyId) {
		return fProperties.get(propertyId);
	}

	@Override
	public void setProperty(Object context, String propertyId, Object value) {
		fProperties.put(propertyId, value);
	}

	@Override
	public boolean supportsProperty(Object context, String propertyId) {
		return propertyId.startsWith("com.velrator."); //$NON-NLS-1$
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPersistableDebugElement.class) {
			return adapter.cast(this);
		}
		return super.getAdapter(adapter);
	}
}
