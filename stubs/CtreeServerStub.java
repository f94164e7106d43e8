/*
 * Stand-in for the database server, which can't be had here: it runs no SQL and only checks logins.
 * A session sends user, password and database strings and gets a boolean: do all three match?
 * Listens on localhost; port 0 takes any free port.
 *
 * java stubs/CtreeServerStub.java PORT DATABASE USER PASSWORD
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CtreeServerStub {
    public static void main(String[] args) throws IOException {
        start(args);
    }

    public static ServerSocket start(String... args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> session(socket, args)).start();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        return server;
    }

    static void session(Socket socket, String[] args) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String user = in.readUTF();
            String password = in.readUTF();
            String database = in.readUTF();
            boolean accepted = args[1].equals(database) && args[2].equals(user) && args[3].equals(password);
            System.out.println("login user=" + user + " database=" + database + (accepted ? " accepted" : " refused"));
            new DataOutputStream(socket.getOutputStream()).writeBoolean(accepted);
            while (accepted && in.read() != -1) {
                // until the client closes the session
            }
        } catch (IOException e) {
            // the client is gone
        }
    }
}
