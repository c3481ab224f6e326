package com.ibm.data.tools.shared.net;

import com.ibm.data.tools.shared.DataToolsRuntimeException;
import com.ibm.data.tools.shared.util.DataToolsConfigPropertiesHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for resolving hosts, telling whether a host is this machine, and finding the
 * local address the monitoring server listens on.
 */
public class ServerHelper {

	private static final String SERVER_ADDRESS_ENTRY_NAME = "shared.server.address";
	private static final String UNKNOWHOST_STATUS_CODE = "ADJS0001E";
	private static Log log = LogFactory.getLog(ServerHelper.class);
	
	/*
	 * variables and methods for TEMS bind IP address and port
	 */
	public static InetAddress TEMS_BIND_IP = null;
	/**
	 * TEMS_BIND_IP above caches the last address found by getMonitoringServerHostNameOrAddress. It
	 * is shared by all callers without synchronization.
	 */
	public static final int TEMS_BIND_PORT = 1918;

	
	
	/**
	 * @param serverName - server name or IP address
	 * @return IP address
	 * @throws DataToolsRuntimeException  if system fails to find IP address
	 */
	public static String getIpFromHostName(String serverName){
		try{
		InetAddress adr = InetAddress.getByName(serverName);
		String ipAdr = adr.getHostAddress();
		return ipAdr;
		}catch (UnknownHostException ex) {
				log.debug(ex);
				throw new DataToolsRuntimeException(
					"Failed to get the right IP address for " + serverName 
					+ " Host unknown or invalid", UNKNOWHOST_STATUS_CODE);
		}	
	}
	
	
	/**
	 * Get all IPv4 addresses of the localhost
	 * @return The localhost IP array
	 */
	public static InetAddress[] getAllLocalInetAddr() {
		
		Enumeration e = null;
		NetworkInterface ni = null;
		Enumeration e2 = null;
		List ipList = new ArrayList();
		InetAddress[] ipArr = null;
		try {
			e = NetworkInterface.getNetworkInterfaces();
			if (e != null) {
				while (e.hasMoreElements()) {
					ni = (NetworkInterface) e.nextElement();
					e2 = ni.getInetAddresses();
					while (e2.hasMoreElements()) {
						InetAddress ip = (InetAddress) e2.nextElement();
						// Only IPv4 addresses are kept. If there are no interfaces, the result is
						// an empty array, never null.
						if (ip instanceof Inet4Address) {
							ipList.add(ip);
						}
					}
				}
			}
		} catch (SecurityException ex) {
			throw new DataToolsRuntimeException(ex);
		} catch (SocketException ex) {
			throw new DataToolsRuntimeException(ex);
		}
		ipArr = (InetAddress[]) ipList.toArray(new InetAddress[ipList.size()]);
		return ipArr;
	}
	
	/**
	 * Compare whether the two hosts same
	 * @param host1 The first host to compare
	 * @param host2 The second host to compare
	 * @return true if same, or not 
	 */
	public  static boolean compareHosts(String host1, String host2) {

		boolean isLocalHost1 = false;
		boolean isLocalHost2 = false;
		try {
			InetAddress[] address1 = null;
			InetAddress[] address2 = null;
 
			address1 = InetAddress.getAllByName(host1);
			address2 = InetAddress.getAllByName(host2);

			InetAddress[] localhost = getAllLocalInetAddr();
			// The 127. test uses only the first resolved address and covers IPv4 loopback only.
			if (InetAddress.getByName(host1).getHostAddress()
					.startsWith("127.")) {
				isLocalHost1 = true;
			} else {
				for (int i = 0; i < localhost.length && !isLocalHost1; i++) {
					for (int j = 0; j < address1.length && !isLocalHost1; j++) {
						if (localhost[i].getHostAddress().equals(
								address1[j].getHostAddress())) {
							isLocalHost1 = true;
						}
					}
				}
			}

			if (InetAddress.getByName(host2).getHostAddress()
					.startsWith("127.")) {
				isLocalHost2 = true;
			} else {
				for (int i = 0; i < localhost.length && !isLocalHost2; i++) {
					for (int j = 0; j < address2.length && !isLocalHost2; j++) {
						if (localhost[i].getHostAddress().equals(
								address2[j].getHostAddress())) {
							isLocalHost2 = true;
						}
					}
				}
			}

			// If both hosts are local, they are the same. If exactly one is local, they differ. If
			// neither is local, they are the same only when any of their resolved addresses match.
			if (isLocalHost1 && isLocalHost2)
				return true;
			else if (isLocalHost1)
				return false; // Just conclude that they're diff.
			else if (isLocalHost2)
				return false;
			else {
				for (int i = 0; i < address1.length; i++) {
					for (int j = 0; j < address2.length; j++)
						if (address1[i].getHostAddress().equals(
								address2[j].getHostAddress()))
							return true;
				}
				return false;
			}

		} catch (UnknownHostException e) {
			throw new DataToolsRuntimeException(
					"Failed to compre " + host1 + " and " + host2, UNKNOWHOST_STATUS_CODE); 
		}

	}
	
	/**
	 * Find the local address the monitoring server is listening on at TEMS_BIND_PORT,
	 * preferring a non-loopback address
	 * 
	 * @return the canonical host name of that address
	 * @throws DataToolsRuntimeException if no local address accepts a connection
	 */
	public static String getMonitoringServerHostNameOrAddress() throws DataToolsRuntimeException {
	
		//Shortcut if previous searching is good
		if (TEMS_BIND_IP != null && 
				!TEMS_BIND_IP.isLoopbackAddress() 
				&& TEMS_BIND_IP instanceof Inet4Address) {
			// The cached address is reused only while it is a non-loopback IPv4 address that still
			// accepts a connection. Otherwise a full scan follows.
			if (isSocketOpen(TEMS_BIND_IP, TEMS_BIND_PORT))
				return TEMS_BIND_IP.getCanonicalHostName();
		}
			
		//At first try to find IP address attached to physical interface
		InetAddress[] addrs = getAllLocalInetAddr();
		boolean boundSuccess = false;
		InetAddress finalIP = null;
		if (addrs != null) {

			for (int i = 0; i < addrs.length; i++) {
				
				if (isSocketOpen(addrs[i], TEMS_BIND_PORT)) {
					boundSuccess = true;
					// A loopback hit is held back while the scan looks for a non-loopback one.
					// When several loopback addresses answer, the last one wins.
					if (addrs[i].isLoopbackAddress()) {
						finalIP = addrs[i];
					} else {
						
						TEMS_BIND_IP = addrs[i];
						return addrs[i].getCanonicalHostName();
					}
				}
			}
			// The cache may hold a loopback address or null here. The shortcut ignores loopback,
			// so the next call scans again.
			TEMS_BIND_IP = finalIP;

			if (finalIP != null) {
				return finalIP.getCanonicalHostName();
			}
			if (!boundSuccess) {
				log
						.debug("Server no network or TEMS not installed,or not listening to port 1918");
				throw new DataToolsRuntimeException(
						"TEMS is down,or not listening to port 1918");
			}
		} else {
			log
					.debug("Server no network or TEMS not installed,or not listening to port 1918");
			throw new DataToolsRuntimeException(
					"TEMS is down,or not listening to port 1918");
		}

		return null;

	}

	private static boolean isSocketOpen(InetAddress inetaddress, int iPort) {
		Socket socket = null;
		try {
			// The constructor connects, so reaching the next line means the port accepted a
			// connection.
			socket = new Socket(inetaddress, iPort);
		} catch (IOException exp) {
			log.debug("fail to create socket to "
					+ inetaddress.getHostName() + ", port " + iPort);
			return false;
		}

		boolean bound = socket.isBound();
		try {
			socket.close();
		} catch (IOException exp) {
			log.debug(exp);
		}
		if (bound)
			return true;
		else
			return false;

	}

	/**
	 * validate if the IP address could be connected
	 * @param ipAddress The ip address
	 * @return true if it could be reached, false otherwise
	 */
	public static boolean validateAddress(String ipAddress) {
		
		try {
			InetAddress address = InetAddress.getByName(ipAddress);
		
			// This may block for up to 20 seconds. Any exception, including an unknown host, gives
			// false.
			return address.isReachable(20000);

		} catch (Exception e) {
			return false;
		}
	}
	
	private static String SERVER_ADDRESS	= null;
	
	public static String getServerAddress()
	{
	// The value is resolved once and then reused. First the config entry is tried, then the local
	// host address, then "localhost".
	if(SERVER_ADDRESS==null)
	{
		try
		{
			SERVER_ADDRESS = DataToolsConfigPropertiesHelper.getConfigProperty(SERVER_ADDRESS_ENTRY_NAME);
		} 
		catch (Throwable t)
		{
			log.debug(t);
		}
		if (SERVER_ADDRESS == null)
		{
			try
			{
				SERVER_ADDRESS = InetAddress.getLocalHost().getHostAddress();
			}
			catch (Throwable exp)
			{
				SERVER_ADDRESS = "localhost";
			}
		}
		if (SERVER_ADDRESS == null)
		{
			SERVER_ADDRESS = "localhost";
		}

	
	}
	return SERVER_ADDRESS;
	}
		
	/**
	 * Check whether the host is local (meaning localhost addr or
	 * physical ip addr)
	 */
	public static boolean isHostLocal( String host) {

		try {

			if (InetAddress.getByName(host).getHostAddress()
					.startsWith("127.")) {
				return true;
			}
			InetAddress[] arr = getAllLocalInetAddr();
			for (int i = 0; i < arr.length; i++) {

				// Each comparison resolves the host again.
				if (compareHosts(host, arr[i].getHostAddress()))
					return true;

			}
		} catch (UnknownHostException e) {
			throw new DataToolsRuntimeException(
				"Failed to check if the " + host + " is local",UNKNOWHOST_STATUS_CODE); 
		}

		return false;

	}
	
	/**
	 * Check whether the host is localhost loopback address
	 */
	public static boolean isHostLoopback( String host) {

		try {

			if (InetAddress.getByName(host).getHostAddress()
					.startsWith("127.")) {
				return true;
			}else return false;
			
		} catch (UnknownHostException e) {
			throw new DataToolsRuntimeException(
				"Failed to check if the " + host + " is loopback",UNKNOWHOST_STATUS_CODE); 
		}

		

	}
}
