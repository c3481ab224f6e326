package com.ibm.data.tools.shared.net;

import com.ibm.data.tools.shared.DataToolsRuntimeException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortHelper {
    
    private static Log log = LogFactory.getLog(PortHelper.class);
    
    
    /**
     * 
     * Check if the port could be connected
     * @param remotePort The remote port
     * @param remoteIp The remote Inet address
     * @return true if the port is free, or not
     * @throws DataToolsRuntimeException if the port is outside 1..65535
     */
    public static boolean isPortFree(int remotePort, InetAddress remoteIp) throws DataToolsRuntimeException{
        log.trace("Entry Method");
        boolean result = true;
        if (remotePort < 1 || remotePort > 65535) {
            throw new DataToolsRuntimeException("port is invalid!");
        }
        
        try {
            Socket psock = new Socket(remoteIp, remotePort);
            
            psock.close();
            result = false;
        }
        catch (UnknownHostException e) {
            log.info("unknown host exception occurred!", e);
            result = true;
        }
        catch (IOException e) {
            log.info("IO exception occurred!", e);
            result = true;
        }
        log.trace("Exit Method, return ");
        return result;
    }

    /**
     * Get the next available port accessible in the remote server
     * @param startPort The start port to check 
     * @param remoteIp The remote Inet address
     * @return The available port, or 0 if could not find any
     * @throws DataToolsRuntimeException if a checked port is invalid
     */
    public static int getNextAvailablePort(int startPort, InetAddress remoteIp)throws DataToolsRuntimeException {
        log.trace("Entry Method");
        int port = 0;
        boolean isFree = false;
        for(int i = startPort; i<65536;i++){
            isFree = isPortFree(i,remoteIp);
            if(isFree){
                port = i;
                break;
            }            
        }
        log.trace("Exit Method, return ");
        return port;
    }
    

}
