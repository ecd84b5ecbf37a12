/*
 * Runs a background thread that links the IDE to a COM server over two sockets. The control socket
 * connects first and asks for a port, and the service socket then connects on that port. Socket
 * callbacks advance a shared ConnectionState, while run() polls that state every one or five
 * seconds, reconnecting after a disconnect and stopping after four failures in a row. Once
 * connected, it registers itself as a client of the IServer from ISPlugin, sends debugger and
 * reminder events out over the control socket, and hands service-socket text to InMessageManager.
 * The state and flags are volatile because socket callbacks and the manager thread both write
 * them, and callbacks read the static isManager, so start() must run before any socket reports.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.ISPlugin;
import com.velrator.common.is.service.IClient;
import com.velrator.common.is.service.IServer;
import com.velrator.common.is.service.internal.messages.in.InMessage;
import com.velrator.common.is.service.internal.messages.out.E2StudioInvokedMessage;
import com.velrator.common.is.service.internal.messages.out.E2StudioReadyMessage;
import com.velrator.common.is.service.internal.messages.out.NotifyMessage;
import com.velrator.common.supportfiles.service.ISupportFilesService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class IntegrationServiceManager implements IISMNotify, IClient , Runnable{

	
	/**
	 * The argument that follows each switch replaces the default host or port, and the switch
	 * itself is matched ignoring case.
	 */
	private static final String IP_SWITCH = "-eisIPAddress";
	private static final String PORT_NO_SWITCH = "-eisPortNo";

	private static final String DEFAULT_IP_ADDRESS = "localhost";
	private static final int DEFAULT_PORT_NUMBER = 61244;

	private ControlSocket controlSocket = null;
	private E2StudioServiceSocket serviceSocket = null;
	private InMessageManager inMessageManager = null;
	

	/**
	 * Returns the argument after the first -eisIPAddress. For example, {"-eisIPAddress","hostA"}
	 * gives "hostA", while a switch given as the last argument keeps "localhost".
	 */
	private String getIPAddress(){
		String ipAddess = DEFAULT_IP_ADDRESS;
		String[] args = Platform.getCommandLineArgs();
		boolean found = false;
		for(int index = 0; index < args.length && !found; index++){
			String arg = args[index];
			if(arg.compareToIgnoreCase(IP_SWITCH) == 0){
				//it is the next one
				if(index + 1 < args.length){
					ipAddess = args[index+1];
				}
				found = true;
				System.out.println("e2 studio IS ip address switch:" + arg);
			}
		}	

		return ipAddess;

	}
	
	/**
	 * Works the same way as getIPAddress. For example, {"-eisPortNo","70"} gives 70, while
	 * {"-eisPortNo","abc"} or a trailing switch keeps 61244.
	 */
	private int getPortNumber(){
		int portNo = DEFAULT_PORT_NUMBER;
		String[] args = Platform.getCommandLineArgs();
		boolean found = false;
		for(int index = 0; index < args.length && !found; index++){
			String arg = args[index];
			if(arg.compareToIgnoreCase(PORT_NO_SWITCH) == 0){
				//it is the next one
				if(index + 1 < args.length){
					//an unparsable value keeps the default port number
					try{
						portNo= Integer.parseInt(args[index+1]);
					}catch(NumberFormatException nfe){
						
					}
				}
				System.out.println("e2 studio IS port no switch:" + arg);
				found = true;
			}
		}		
		return portNo;
	}

	/**
	 * While the state is ForceDisconnect, every socket callback below returns without acting, so
	 * sockets being torn down cannot move the state.
	 */
	public enum ConnectionState {NotConnectedFirst, NotConnected, ConnectingControlSocket, GettingServiceSocketPortNo, ConnectingServiceSocket, Connected, Disconnecting, Sleeping, Failed, ForceDisconnect, NotDefined} 
	

	
	private IServer serverDsf = null;

	/**
	 * The single instance whose state the callbacks and run() consult; only start() assigns it.
	 */
	private static IntegrationServiceManager isManager= null;
	/**
	 * Each call creates a new instance and thread and replaces isManager.
	 */
	public static void start(){
		//run the manager on its own thread
		isManager = new IntegrationServiceManager();
		Thread thread = new Thread(isManager,"Integration Sevice");
		thread.start();
		
	}
		
	/**
	 * When ISPlugin.getServer() returns null, no InMessageManager is created.
	 */
	public IntegrationServiceManager(){
		serverDsf = ISPlugin.getServer();
		if(serverDsf != null){
			inMessageManager = new InMessageManager(new InMessageSupport(this,serverDsf));
		}
	}
	

	
	/**
	 * First step of a connection attempt. The state is set before connecting so run() waits
	 * instead of starting another attempt, and the rest of the sequence is driven by the callbacks
	 * below.
	 */
	public void connectToCOMServer()
	{
		//Start the process of connection with the COM server to obtain the service socket
		setConnectionState( ConnectionState.ConnectingControlSocket);
		//the sockets of a connection given up may report after forceDisconnect
		setDisconnectedControl(false);
		setDisconnectedService(false);
		//getIP and port
		int portNo = getPortNumber();
		String host = getIPAddress();
		// A new ControlSocket is made for each attempt and reports back to this object.
		controlSocket = new ControlSocket();
		controlSocket.connect(host,portNo,this);
	}

	/**
	 * The reply to E2StudioInvokedMessage arrives later through servicePortNoNotifyControl.
	 */
	@Override
	public void connectedNotifyControl(){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		//Connected to COM so ask for the service socket port no
		setConnectionState( ConnectionState.GettingServiceSocketPortNo);
		E2StudioInvokedMessage message = new E2StudioInvokedMessage(this);
		controlSocket.sendMessage(message);
		}
	}

	/**
	 * Creating the service socket starts its connection, which ends in connectedNotifyService or
	 * connectionFailedNotifyService.
	 */
	@Override
	public void servicePortNoNotifyControl(int portNo){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		setConnectionState( ConnectionState.ConnectingServiceSocket);
		serviceSocket = new E2StudioServiceSocket(portNo,this);
		}
	}

	/**
	 * Resetting failedCount means run() stops only after four consecutive failures. Registering
	 * with the server is what delivers debugger events to this client.
	 */
	@Override
	public void connectedNotifyService() {
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		setConnectionState( ConnectionState.Connected);
		failedCount = 0;
		serverDsf.addClient(this);
		}
	}
	
	/**
	 * run() sees Failed, counts it and tidies up both sockets.
	 */
	@Override
	public void connectionFailedNotifyControl(){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
			isManager.setConnectionState(ConnectionState.Failed);
		}
	}

	@Override
	public void connectionFailedNotifyService(){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		isManager.setConnectionState(ConnectionState.Failed);
		}
	}

	
	
	/**
	 * Both sockets must then report disconnected before checkForRestart returns the state to
	 * NotConnected.
	 */
	@Override
	public void disconnectRequest(){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		isManager.setConnectionState(ConnectionState.Disconnecting);
		serverDsf.removeClient(this);
		controlSocket.disconnect();
		serviceSocket.disconnect();
		}
	}

	/**
	 * Sets this socket's flag; the restart needs both flags.
	 */
	@Override
	public void disconnectedNotifyControl(){
		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		setDisconnectedControl(true);
		checkForRestart();
		}
	}

	@Override
	public void disconnectedNotifyService() {

		if(isManager.getConnectionState() != ConnectionState.ForceDisconnect){
		setDisconnectedService(true);
		checkForRestart();
		}
		
	}
	
	/**
	 * Resets only when the state is Disconnecting and both flags are set. For example, if the
	 * control socket reports first, nothing happens; when the service socket then reports, the
	 * state becomes NotConnected, and run() sleeps five seconds and reconnects.
	 */
	public void checkForRestart(){
		if(isManager.getConnectionState() == ConnectionState.Disconnecting && isDisconnectedControl()  && isDisconnectedService() ){
			//restart the sockets if needed
			setDisconnectedControl(false);
			setDisconnectedService(false);
			controlSocket = null;
			serviceSocket = null;
			//default state is disconnected
			setConnectionState(ConnectionState.NotConnected);
		}
	}
	

	/**
	 * run() calls this while the state is ForceDisconnect so the callbacks from the closing
	 * sockets are ignored. Dropping the references makes the next attempt build new sockets.
	 */
	public void forceDisconnect(){

		//for disconnected to do things we have to play about
		if(controlSocket != null){
			controlSocket.disconnect();
		}
		if(serviceSocket != null){
			serviceSocket.disconnect();
		}
		setDisconnectedControl(false);
		setDisconnectedService(false);

		//reconnected will likely get controlSocket not set to null.
		controlSocket = null;
		serviceSocket = null;
	}
	
	/**
	 * Needs controlSocket to be set, which holds from connectToCOMServer until a disconnect clears
	 * it.
	 */
	@Override
	public void sendControlMessage(String message) {
		
		NotifyMessage mess = new NotifyMessage(message);
		controlSocket.sendMessage(mess);
	}

	/**
	 * The decoded InMessage carries the reply that the caller sends back.
	 */
	@Override
	public InMessage receivedMessageNotifyService(String message) {
		// We have received a message from the service socket, decode is and do something with it 

		InMessage inMessage = inMessageManager.handleMessage(message);
		
		return inMessage; //will be used the send the reply message
	}

	/**
	 * Tells the COM server over the control socket that the service socket has opened.
	 */
	@Override
	public void openedNotifyService() {
		
		E2StudioReadyMessage message = new E2StudioReadyMessage();
		controlSocket.sendMessage(message);

	}

	/**
	 * Same as above, but includes the port the service socket opened on.
	 */
	@Override
	public void openedNotifyService(int portNo) {
		
		E2StudioReadyMessage message = new E2StudioReadyMessage(portNo);
		controlSocket.sendMessage(message);
		
	}

	@Override
	public void debugSessionLaunched(String sessionId) {
		
	}

	@Override
	public void debugSessionTerminated(String sessionId) {
		
	}
	
	/**
	 * For example, session "s1" while suspended sends "event;debugger state;s1;suspended".
	 */
	@Override
	public void targetStatusChanged(String sessionId)
	{
		Boolean suspended = serverDsf.isDebugSessionSuspended(sessionId);
		String state = suspended ? "suspended" : "resumed";
		
		String message = "event;debugger state;";
		message += sessionId;
		message += ";";
		message += state;

		sendControlMessage(message);
	}
	
	/**
	 * The caller's event text takes the place of suspended or resumed.
	 */
	@Override
	public void targetStatusChanged(String sessionId, String event)
	{
		sendControlMessage(String.format("event;debugger state;%s;%s", sessionId, event));
	}
	
	/**
	 * Failures are logged rather than thrown, so the connection loop still starts.
	 */
	private void extractSupportFiles()
	{
		ISupportFilesService supportFileService = ISPlugin.getService(ISupportFilesService.class);
		if (supportFileService != null)
		{
			try
			{		
				supportFileService.extractTarget("com.velrator.common.is.supportFileTarget", false, new NullProgressMonitor());
			} catch (CoreException e) {
				ISPlugin.log("Error extracting support files", e);
			}
		}
		else
		{
			ISPlugin.log("Error extracting support files");
		}
	}
	
	/**
	 * Incremented on the manager thread and reset on a socket callback thread.
	 */
	private volatile int failedCount = 0; 
	/**
	 * Polls the state until four consecutive failures, then the loop and the thread end. For
	 * example, four Failed passes with no connection in between bring failedCount from 0 to 4.
	 */
	@Override
	public void run() {
		
		extractSupportFiles();
		
		//and wait
		while(failedCount < 4){
			// Start a new attempt immediately; Sleeping reaches here only after the five-second
			// wait below.
			if(isManager.getConnectionState() == ConnectionState.NotConnectedFirst || isManager.getConnectionState() == ConnectionState.Sleeping){
				//start again
				isManager.setConnectionState(ConnectionState.NotConnected);
				isManager.connectToCOMServer();
			}else if(isManager.getConnectionState() == ConnectionState.ConnectingControlSocket || isManager.getConnectionState() == ConnectionState.GettingServiceSocketPortNo || isManager.getConnectionState() == ConnectionState.ConnectingServiceSocket || isManager.getConnectionState() == ConnectionState.Connected){
				//wait for a second and then try again
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else if(isManager.getConnectionState() == ConnectionState.NotConnected){
				//not connected, sleep for five seconds and then try to connect to the COM server
				isManager.setConnectionState(ConnectionState.Sleeping);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if(isManager.getConnectionState() == ConnectionState.Failed) {
				//we can't connect, tidy up and go back to not connected so a new connection is tried
				failedCount ++; 
				isManager.setConnectionState(ConnectionState.ForceDisconnect);
				this.forceDisconnect();// tidy everything up
				isManager.setConnectionState(ConnectionState.NotConnected);
			}else if(isManager.getConnectionState() == ConnectionState.Disconnecting || isManager.getConnectionState() == ConnectionState.ForceDisconnect ){
				//wait for disconnect to finish
				//wait for a second and then try again
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Starting at NotConnectedFirst lets the first pass of run() connect without waiting.
	 */
	private volatile ConnectionState connectionState = ConnectionState.NotConnectedFirst; 
	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(ConnectionState connectionState) {
		this.connectionState = connectionState;
	}

	/**
	 * Both flags start true and are cleared by connectToCOMServer before each attempt.
	 */
	private volatile boolean disconnectedControl = true; 
	public boolean isDisconnectedControl() {
		return disconnectedControl;
	}

	public void setDisconnectedControl(boolean disconnectedControl) {
		this.disconnectedControl = disconnectedControl;
	}
	
	private volatile boolean disconnectedService = true; 
	public boolean isDisconnectedService() {
		return disconnectedService;
	}

	public void setDisconnectedService(boolean disconnectedService) {
		this.disconnectedService = disconnectedService;
	}

	/**
	 * For example, reminder "r1" sends "notify,r1".
	 */
	@Override
	public void triggerTimeElapsedEvent(String reminderName) {
		StringBuilder out = new StringBuilder("notify"); //$NON-NLS-1$
		out.append(',');
		out.append(reminderName);
		sendControlMessage(out.toString());
		
	}
	

}
