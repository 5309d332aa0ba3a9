/*
 * Fetches one file from a fixed FTP server into a local directory and reports each stage to a
 * listener through MainActivity's FTP_* step strings. downloadSingleFile connects, logs in, lists
 * the remote path to learn its size, streams it to disk with percent progress, and then closes the
 * connection. Connection and transfer errors are reported to the listener and then rethrown. A
 * single FTPClient lives in each instance and is reused across calls, so calls on one instance
 * must not overlap.
 */
package cn.meltazo.l020.ftp;

import cn.meltazo.l020.MainActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the update APK from the update server, reporting MainActivity's FTP_* steps.
 */
public class FTP {

    /** Update server settings. */
    public static String hostName = "www.updateserver.example";
    /**
     * Standard FTP control port.
     */
    public static int serverPort = 21;
    public static String userName = "anonymous";
    public static String password = "anonymous";

    /**
     * Shared by every call on this instance; downloadSingleFile opens it and closeConnect shuts it
     * down each time.
     */
    private FTPClient ftpClient = new FTPClient();

    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    /**
     * Every failure is reported and then thrown, so the caller can offer a retry.
     */
    public void downloadSingleFile(String serverPath, String localPath, String fileName,
            DownLoadProgressListener listener) throws Exception {
        try {
            // Connect, then log in, then set passive and binary mode; the modes apply to this
            // session only, so they must follow a successful login.
            ftpClient.connect(hostName, serverPort);
            if (!ftpClient.login(userName, password)) {
                throw new IOException("FTP login refused");
            }
            // Passive mode has the client open the data connection, which works from behind NAT on
            // a phone network.
            ftpClient.enterLocalPassiveMode();
            // Binary type keeps the file's bytes unchanged; ASCII type could rewrite line endings
            // and corrupt an APK.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
        } catch (IOException e) {
            listener.onDownLoadProgress(MainActivity.FTP_CONNECT_FAIL, 0, null);
            // The outer try with its finally has not started yet, so the connection must be closed
            // here before rethrowing.
            closeConnect();
            throw e;
        }
        listener.onDownLoadProgress(MainActivity.FTP_CONNECT_SUCCESSS, 0, null);
        try {
            // The listing serves as the existence check and the size source; an empty result means
            // the path is missing.
            FTPFile[] files = ftpClient.listFiles(serverPath);
            if (files.length == 0) {
                listener.onDownLoadProgress(MainActivity.FTP_FILE_NOTEXISTS, 0, null);
                // This exception is thrown outside the inner try, so the listener gets no
                // FTP_DOWN_FAIL for it, though the finally still closes the connection.
                throw new FileNotFoundException(serverPath);
            }
            // The size of the first listed entry is used as the total for percent progress.
            long serverSize = files[0].getSize();
            File dir = new File(localPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File localFile = new File(dir, fileName);
            try {
                InputStream in = ftpClient.retrieveFileStream(serverPath);
                if (in == null) {
                    throw new IOException(ftpClient.getReplyString());
                }
                OutputStream out = new FileOutputStream(localFile);
                byte[] b = new byte[4096];
                // step holds the last percent reported, so the listener gets at most one call per
                // whole-percent increase.
                long size = 0, step = 0;
                int length;
                while ((length = in.read(b)) != -1) {
                    out.write(b, 0, length);
                    size += length;
                    // Percent is taken from bytes so far; with serverSize 10000, reads of 4096,
                    // 4096 and 1808 give 40, 81 and 100. A size of 0 gives 0 and avoids dividing
                    // by zero.
                    long process = serverSize > 0 ? size * 100 / serverSize : 0;
                    if (process > step) {
                        step = process;
                        listener.onDownLoadProgress(MainActivity.FTP_DOWN_LOADING, process, null);
                    }
                }
                out.close();
                in.close();
                // After retrieveFileStream the server's final transfer reply must be read before
                // the session can be used or logged out; false means the server did not confirm
                // the transfer.
                if (!ftpClient.completePendingCommand()) {
                    throw new IOException(ftpClient.getReplyString());
                }
            } catch (IOException e) {
                listener.onDownLoadProgress(MainActivity.FTP_DOWN_FAIL, 0, null);
                throw e;
            }
            // Only the success report carries the local file.
            listener.onDownLoadProgress(MainActivity.FTP_DOWN_SUCCESS, 100, localFile);
        } finally {
            // Runs after success and after any failure past the connect step, so
            // FTP_DISCONNECT_SUCCESS is reported on both paths.
            closeConnect();
            listener.onDownLoadProgress(MainActivity.FTP_DISCONNECT_SUCCESS, 0, null);
        }
    }

    /**
     * Logs out and disconnects only while connected; IOExceptions are printed and swallowed, so
     * cleanup never throws into the caller.
     */
    private void closeConnect() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
