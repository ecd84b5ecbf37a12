/*
 * Plays the tool against the integration service that IsStart.earlyStartup starts. The test
 * listens for control on the port named by the -eisPortNo argument and answers the handshake
 * there; the service then opens its own service socket, and the test connects to it. Each command
 * is written as one line on the service socket and its reply is read back as one line. Lines that
 * the service pushes on control, such as events, reminder notifications and disconnect, are queued
 * in controlLines. All state is static and set in @BeforeAll, so every test shares one connection
 * and must leave it usable, and tests clear controlLines before they wait on it.
 */
package com.velrator.common.is.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.common.is.IsStart;
import com.velrator.common.is.service.ReminderManager;
import com.velrator.common.is.service.internal.messages.in.InMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays the automation tool over loopback sockets against the integration service as the workbench starts it
 * (IsStart), with the stand-in server behind it.
 */
public class IntegrationServiceTest {

	/**
	 * Seconds; used for every socket read time-out and every queue poll.
	 */
	private static final long TIMEOUT = 20;

	/**
	 * Kept open for the whole run, so every reconnection after a disconnect comes back to this
	 * same socket.
	 */
	private static ServerSocket control;
	/**
	 * Filled by the control reader thread with every non-handshake line, plus a note when the
	 * control stream fails.
	 */
	private static final BlockingQueue<String> controlLines = new LinkedBlockingQueue<>();
	/**
	 * Hands each service socket from the control reader thread that opens it to acceptConnection.
	 */
	private static final BlockingQueue<Socket> services = new LinkedBlockingQueue<>();
	/**
	 * Replaced, together with serviceOut, on every acceptConnection, so the helpers always talk to
	 * the newest service socket.
	 */
	private static BufferedReader serviceIn;
	private static PrintWriter serviceOut;
	private static Path supportBase;

	@BeforeAll
	public static void startIntegrationService() throws Exception {
		// A fresh temporary base receives the support files that the service extracts, and the
		// preference must be in place before earlyStartup runs.
		supportBase = Files.createTempDirectory("support");
		InstanceScope.INSTANCE.getNode("com.velrator.common.supportfiles").put("supportBaseLoc", supportBase.toString());
		List<String> args = Arrays.asList(Platform.getCommandLineArgs());
		// The port is the argument that follows -eisPortNo, so it matches the port the service
		// connects to.
		control = new ServerSocket(Integer.parseInt(args.get(args.indexOf("-eisPortNo") + 1)));
		// Each accept waits at most TIMEOUT seconds, and a service that never connects fails with
		// a time-out instead of hanging.
		control.setSoTimeout((int) TimeUnit.SECONDS.toMillis(TIMEOUT));
		// Called only after the control socket is listening, so the service's first connect finds
		// it.
		new IsStart().earlyStartup();
		acceptConnection();
	}

	/** the tool's side of the handshake, naming the service port; every other control line is queued and answered OK */
	private static void acceptControl(int servicePort) throws Exception {
		Socket socket = control.accept();
		// A separate thread keeps answering control lines while the test thread sends commands on
		// the service socket.
		new Thread(() -> {
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.equals("e2Studio invoked")) {
						// The reply names the port the service should open; acceptConnection
						// passes 0, which leaves the choice to the service.
						out.print("port no=" + servicePort + "\n");
					} else if (line.startsWith("e2Studio ready,port no=")) {
						// 23 is the length of the prefix just matched, so the rest is the port the
						// service opened, for example 50123 from "...port no=50123"; the test
						// connects to it from this thread.
						services.add(new Socket("localhost", Integer.parseInt(line.substring(23))));
						out.print("OK\n");
					} else {
						controlLines.add(line);
						out.print("OK\n");
					}
					out.flush();
				}
			} catch (IOException e) {
				// Only a failing stream adds this note; a normal end of stream ends the loop
				// silently.
				controlLines.add("control closed: " + e);
			}
		}, "automation tool control").start();
	}

	private static void acceptConnection() throws Exception {
		acceptControl(0);
		Socket service = services.poll(TIMEOUT, TimeUnit.SECONDS);
		// Every reply read waits at most TIMEOUT seconds, so a missing reply fails the test with a
		// time-out.
		service.setSoTimeout((int) TimeUnit.SECONDS.toMillis(TIMEOUT));
		// UTF-8 on both directions; the text test depends on this because the runtime's default
		// charset differs.
		serviceIn = new BufferedReader(new InputStreamReader(service.getInputStream(), StandardCharsets.UTF_8));
		serviceOut = new PrintWriter(service.getOutputStream(), true, StandardCharsets.UTF_8);
	}

	private static String send(String command) throws IOException {
		serviceOut.print(command + "\n");
		serviceOut.flush();
		// Each command is assumed to get exactly one reply line; a reply of two lines would shift
		// every later reply by one.
		return serviceIn.readLine();
	}

	private static void expect(String command, String reply) throws IOException {
		// The command is the assertion message, so a wrong reply names the command that caused it.
		assertEquals(reply, send(command), command);
	}

	private static String nextControlLine() throws InterruptedException {
		return controlLines.poll(TIMEOUT, TimeUnit.SECONDS);
	}

	private static String launchSession(String project) throws IOException {
		expect("CreateProject,{\"projectName\":\"" + project + "\",\"deviceFamily\":\"RX\"}", "true");
		// The reply is the session id that tests pass to later session commands.
		return send("LaunchDebugSession," + project + " Debug");
	}

	@Test
	public void connectsAnswersStatusAndExtractsItsSupportFiles() throws Exception {
		expect("GetStatus", "Ready for input");
		// The startup extraction put the service's support files under the temporary base set in
		// setup.
		assertTrue(Files.exists(supportBase.resolve("is/readme.txt")));
		// a line whose end comes after the service's one-second read time-out
		serviceOut.print("GetSta");
		serviceOut.flush();
		// The pause of 1.5 seconds is longer than the one-second time-out, and the next line
		// checks that the two parts are still joined into GetStatus.
		Thread.sleep(1500);
		expect("tus", "Ready for input");
	}

	@Test
	public void textIsCarriedAsUtf8() throws Exception {
		// the test runtime's default charset is ISO-8859-1
		expect("CreateProject,{\"projectName\":\"caf\u00e9\",\"deviceFamily\":\"RX\"}", "true");
		expect("GetProjectName,/workspace/caf\u00e9", "caf\u00e9");
		String session = send("LaunchDebugSession,caf\u00e9 Debug");
		// Clears lines left by the launch and by earlier tests, so the next control line must be
		// the reminder's.
		controlLines.clear();
		// The reminder's name holds a non-ASCII character, which must come back unchanged in its
		// notification on the control socket.
		expect("register_reminder,tick\u00e9," + session + ",100", "OK");
		assertEquals("notify,tick\u00e9", nextControlLine());
		expect("TerminateDebugSession," + session, "OK");
	}

	@Test
	public void projectAndBuildCommands() throws Exception {
		expect("CreateProject,{\"projectName\":\"blinky\",\"deviceFamily\":\"RX\",\"toolchain\":\"LLVM\"}", "true");
		expect("IsProjectExists,blinky", "true");
		expect("GetProjectName,/workspace/blinky", "blinky");
		expect("GetProjectDetails,blinky", "/workspace;/workspace/blinky");
		// Without an index the reply is a count; passing an index, as done after the new
		// configuration is made, returns one name.
		expect("GetBuildConfigurationNames,blinky", "2");
		expect("CreateNewBuildConfiguration,blinky,Size,Release", "OK");
		expect("GetBuildConfigurationNames,blinky,2", "Size");
		expect("SetActiveBuildConfiguration,blinky,Size", "OK");
		expect("GetActiveBuildConfigurationName,blinky", "Size");
		expect("SetToolOption,blinky,Size,compiler,optimize,-Os,-g", "OK");
		expect("GetToolOptionValue,blinky,Size,compiler,optimize", "-Os,-g");
		expect("AddIncludePathAll,blinky,inc", "OK");
		expect("RemoveIncludePath,blinky,Debug,inc", "OK");
		// The include path is already gone, so the second removal replies Failed.
		expect("RemoveIncludePath,blinky,Debug,inc", "Failed");
		expect("CreateLinkedSourceFile,blinky,src/board.c,/boards/board.c", "OK");
		expect("IsLinkedFile,blinky,src/board.c", "true");
		expect("GetSourceFilesPath,blinky", "src/main.c,src/board.c");
		expect("ExcludeFile,blinky,Size,src/board.c", "OK");
		// board.c is excluded from Size, so building it fails while main.c still builds.
		expect("BuildFile,blinky,src/board.c,false,true", "Failed");
		expect("BuildFile,blinky,src/main.c,false,true", "OK");
		expect("Build,blinky,Size", "OK");
		expect("BuildProject,blinky,Size,true,true", "true");
		expect("Clean,blinky,Size", "OK");
		expect("GetToolchain,blinky,Debug", "LLVM");
		expect("SetToolchainVersion,blinky,Debug,llvm,18.1", "OK");
		expect("GetAvailableToolchainVersions,GCC,1", "14.1");
		expect("GetDeviceGroup,blinky", "RX100");
		expect("GetDeviceNameList,RX,RX100", "R5F51001,R5F51002");
		expect("RemoveProject,blinky,false", "OK");
		// Removing the project makes the existence check false again.
		expect("IsProjectExists,blinky", "false");
	}

	@Test
	public void debugSessionAndBreakpointCommandsWithStateEvents() throws Exception {
		String session = launchSession("debugged");
		// Drops launch events, so each nextControlLine below matches the command sent just before
		// it.
		controlLines.clear();
		expect("GetDebugConfigurationDetails,debugged Debug", "debugged;/workspace/debugged/Debug/debugged.elf");
		expect("IsDebugSessionSuspended," + session, "suspended");
		expect("ResumeDebugSession," + session, "OK");
		// State changes are pushed on control as "event;debugger state;<session>;<state>".
		assertEquals("event;debugger state;" + session + ";resumed", nextControlLine());
		expect("IsDebugSessionRunning," + session, "running");
		// Stepping while the target runs fails.
		expect("StepOver," + session + ",1", "Failed");
		expect("SuspendDebugSession," + session, "OK");
		assertEquals("event;debugger state;" + session + ";suspended", nextControlLine());
		expect("StepIn," + session + ",0", "OK");
		// A step raises a suspended event even though the session was already suspended before it.
		assertEquals("event;debugger state;" + session + ";suspended", nextControlLine());
		expect("GetRegister," + session + ",pc", "2");
		expect("ResetDebugSession," + session, "OK");
		assertEquals("event;debugger state;" + session + ";resumed", nextControlLine());
		expect("DownloadLoadmodule," + session + ",app.elf,0,true,true,false", "OK");

		expect("RemoveAllBreakpoints", "OK");
		expect("AddLineBreakpoint,main.c,12", "OK");
		// The reply is the new breakpoint's number, which the GetAllBreakpoints reply below lists
		// again.
		expect("AddAddressBreakpoint,0x200,hardware,true", "2");
		expect("AddFunctionBreakpoint,main", "OK");
		// A second function breakpoint on the same function is refused.
		expect("AddFunctionBreakpoint,main", "Failed");
		expect("RemoveLineBreakpoint,main.c,12", "OK");
		// Entries are joined by "|", and the line breakpoint removed above is absent.
		expect("GetAllBreakpoints", "2,true,hardware,true,0x200|3,true,regular,false,main");
		expect("TerminateDebugSession," + session, "OK");
		expect("DoesDebugSessionExist," + session, "false");
	}

	@Test
	public void memoryRegisterExpressionAndDebuggerCommands() throws Exception {
		String session = launchSession("memory");
		expect("WriteMemory," + session + ",0x1000,4,2a000000", "OK");
		// The address is taken without its 0x prefix as well, and the two bytes read past the four
		// written come back as zero.
		expect("ReadMemory," + session + ",1000,6", "2a0000000000");
		expect("GetExpressionI," + session + ",counter", "2a");
		expect("SetExpressionI," + session + ",counter,ff", "OK");
		// Setting counter rewrote the bytes at 0x1000, and the length is also accepted in hex.
		expect("ReadMemory," + session + ",0x1000,0x4", "ff000000");
		expect("SetExpressionF," + session + ",ratio,0.5", "OK");
		expect("GetExpressionF," + session + ",ratio", "0.5");
		expect("SetExpressionS," + session + ",label,hello", "OK");
		expect("GetExpressionS," + session + ",label", "hello");
		// The value may hold commas: everything after the third field is kept as the value.
		expect("SetExpressionS," + session + ",label,a,b", "OK");
		expect("GetExpressionS," + session + ",label", "a,b");
		expect("GetExpressionInfo," + session + ",counter", "4;int;255");
		expect("SymbolToAddress," + session + ",label", "1010");
		expect("SetRegister," + session + ",r0,beef", "OK");
		expect("GetRegister," + session + ",r0", "beef");
		expect("GetVariableSize," + session + ",ratio", "8");
		expect("GetVariableType," + session + ",label", "char [16]");
		expect("GetGlobalVariables," + session, "counter,ratio,label");
		expect("IsBigEndianTarget," + session, "false");
		// An optional trailing field follows the command text; without it the command still
		// succeeds.
		expect("ExecuteDebugCommand," + session + ",print counter,python", "255");
		expect("ExecuteDebugCommand," + session + ",monitor reset", "OK");
		expect("GetSourceLineAddress," + session + ",main.c,4", "0x120");
	}

	@Test
	public void traceAndTimerCommands() throws Exception {
		String session = launchSession("traced");
		// Providers are listed as "id":"name" pairs.
		expect("GetTraceProviders", "\"com.velrator.stubs.is.trace\":\"Stand-in trace\"");
		expect("SelectTraceProvider,no.such.provider", "Failed");
		expect("SelectTraceProvider,com.velrator.stubs.is.trace", "OK");
		expect("IsTraceSupported," + session, "true");
		// Quotes inside a setting's value are carried as &quot; entities and come back unchanged.
		expect("SetTraceSettings," + session + ",\"mode\":\"say &quot;stop&quot;\"", "OK");
		expect("GetTraceSettings," + session + ",\"mode\"", "\"mode\":\"say &quot;stop&quot;\"");
		expect("StepIn," + session + ",1", "OK");
		expect("StepIn," + session + ",1", "OK");
		// Each of the two steps above added one trace record.
		expect("GetTraceRecordCount," + session, "2");
		expect("GetTraceData," + session + ",1,5,\"simple\":\"true\"", "\"pc=0x10\"");

		expect("GetTimerProviders", "\"com.velrator.cdt.is.dsf.scripting.debugStatusTimer\":\"Debug Status Timer\"");
		expect("SelectTimerProvider,com.velrator.cdt.is.dsf.scripting.debugStatusTimer", "OK");
		expect("IsTimerSupported," + session, "true");
		expect("GetTimers," + session, "\"Run time\"");
		expect("ResumeDebugSession," + session, "OK");
		expect("SuspendDebugSession," + session, "OK");
		// The measured time depends on how long the target ran, so only its form, a quoted whole
		// number, is checked.
		assertTrue(send("GetTimeMeasurementResult," + session + ",Run time").matches("\"\\d+\""));
	}

	@Test
	public void reminderEndsWhenReplacedOrInterrupted() throws Exception {
		BlockingQueue<Thread> fired = new LinkedBlockingQueue<>();
		// Built directly rather than through the service; its callback records the thread on which
		// each reminder fires.
		ReminderManager reminders = new ReminderManager(reminder -> fired.add(Thread.currentThread()));
		reminders.addReminder("1", "tick", 50);
		reminders.getReminder("tick").start();
		Thread first = fired.poll(TIMEOUT, TimeUnit.SECONDS);
		// Adding the same name again replaces the reminder, and the loop skips any late firings of
		// the first one until a firing comes from another thread.
		reminders.addReminder("1", "tick", 50);
		reminders.getReminder("tick").start();
		Thread second;
		do {
			second = fired.poll(TIMEOUT, TimeUnit.SECONDS);
		} while (second == first);
		// After the interrupt, 300 ms let a firing in progress finish; the queue is cleared, and
		// the next 300 ms must then pass with no firing from either the replaced or the
		// interrupted reminder.
		second.interrupt();
		Thread.sleep(300);
		fired.clear();
		Thread.sleep(300);
		assertTrue(fired.isEmpty(), fired.size() + " reminders after the replaced one was interrupted");
	}

	@Test
	public void reminderNotifiesTheTool() throws Exception {
		String session = launchSession("reminded");
		controlLines.clear();
		expect("register_reminder,tick," + session + ",100", "OK");
		assertEquals("notify,tick", nextControlLine());
		// A second notification shows the reminder repeats and does not fire once only.
		assertEquals("notify,tick", nextControlLine());
		expect("TerminateDebugSession," + session, "OK");
		// Terminating the session must stop its reminders, checked by the same pause, clear and
		// pause as in the reminder test above.
		Thread.sleep(300);
		controlLines.clear();
		Thread.sleep(300);
		assertTrue(controlLines.isEmpty(), controlLines.toString());
	}

	@Test
	public void failuresAreRepliedAndCollected() throws Exception {
		// Errors collected by earlier tests are dropped, so the list below holds only this test's.
		InMessage.clearErrorMessages();
		expect("GetStatus,now", "Failed, incorrect number of parameters");
		expect("IsDebugSessionSuspended,99", "Failed, invalid session ID");
		expect("ReadMemory,99,0,4", "Failed, invalid parameters");
		expect("GetTraceProviders,x", "Failed, incorrect number of parameters");
		expect("GetTraceRecordCount,1,2", "Failed, incorrect number of parameters");
		expect("GetToolchains,x", "Failed, invalid parameters");
		expect("GetAvailableToolchainVersions,NoSuchToolchain", "Failed");
		// Unknown commands get their own reply and are not collected, so Frobnicate is missing
		// from the list below.
		expect("Frobnicate,1,2", "Unknown message,Frobnicate,received");
		// Failures are joined by ";" in the order they happened, each as
		// "Command:<name>,failed,<reason>:<arguments>", and the last has no reason or arguments.
		expect("GetErrorMessages", "Command:GetStatus,failed,incorrect number of parameters:now;"
				+ "Command:IsDebugSessionSuspended,failed,invalid session ID:99;"
				+ "Command:ReadMemory,failed,invalid parameters:99,0,4;"
				+ "Command:GetTraceProviders,failed,incorrect number of parameters:x;"
				+ "Command:GetTraceRecordCount,failed,incorrect number of parameters:1,2;"
				+ "Command:GetToolchains,failed,invalid parameters:x;"
				+ "Command:GetAvailableToolchainVersions,failed");
		// Reading the list empties it.
		expect("GetErrorMessages", "no error messages");
		// The reply to the empty list is followed by an empty line, which is read here so the next
		// test's first reply is not shifted.
		assertEquals("", serviceIn.readLine());
	}

	@Test
	public void disconnectsAndFailedConnectionsAreFollowedByANewConnection() throws Exception {
		controlLines.clear();
		// Four rounds, each using the same listening socket again.
		for (int failure = 0; failure < 4; failure++) {
			expect("Disconnect", "OK");
			// The service pushes "disconnect" on control before the connection ends.
			assertEquals("disconnect", nextControlLine());
			// a taken port: the service socket cannot be opened, the service gives the connection up
			acceptControl(control.getLocalPort());
			assertEquals("disconnect", nextControlLine());
			// A normal handshake follows, and serviceIn and serviceOut are replaced by streams of
			// the new service socket.
			acceptConnection();
			expect("GetStatus", "Ready for input");
		}
	}
}
