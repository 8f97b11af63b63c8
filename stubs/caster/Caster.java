/*
 * Serves NTRIP over loopback. The constructor binds the socket and starts the accept thread, and
 * each client gets a daemon thread that reads header lines up to the blank one, stores them in
 * lastRequest, and checks the Basic credentials before the request line. Only after an ICY reply
 * does it read GGA lines, answering each line that parseGga accepts with frame(message1005(...)),
 * a 25-byte block; other lines get no reply. put only ORs bits in, so it relies on a freshly
 * zeroed array.
 */
package caster;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the correction server that cmcc_sdk talks to: an NTRIP 1.0 caster on 127.0.0.1 that
 * serves one mount point to one account. After login, each GGA sentence with a good checksum brings
 * one RTCM 3 message 1005: the reference station at that sentence's position, in WGS-84 ECEF.
 * Run: java stubs/caster/Caster.java PORT MOUNTPOINT USER PASSWORD EXPIRES
 */
public class Caster implements Closeable {
    private final ServerSocket server;
    private final String mountPoint;
    private final String auth;
    private final String expires;
    /** The header lines of the last request, for a test to read. */
    public volatile List<String> lastRequest = List.of();

    public Caster(int port, String mountPoint, String user, String password, String expires) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.mountPoint = mountPoint;
        this.auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.expires = expires;
        new Thread(this::acceptLoop, "caster").start();
    }

    public static void main(String[] args) throws IOException {
        new Caster(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
        System.out.println("caster on 127.0.0.1:" + args[0] + "/" + args[1]);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "caster-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = client.getOutputStream();
            List<String> request = new ArrayList<>();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                request.add(line);
            }
            lastRequest = request;
            String reply = !request.contains("Authorization: Basic " + auth) ? "ERROR - Bad Password\r\n"
                    : !request.get(0).equals("GET /" + mountPoint + " HTTP/1.0")
                    ? "ERROR - Bad Mountpoint\r\n" : "ICY 200 OK\r\nExpires: " + expires + "\r\n\r\n";
            out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            if (!reply.startsWith("ICY")) {
                return;
            }
            for (String line; (line = in.readLine()) != null; ) {
                double[] llh = parseGga(line);
                if (llh != null) {
                    out.write(frame(message1005(llh)));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Latitude and longitude in degrees and ellipsoidal height in metres, or null. */
    static double[] parseGga(String line) {
        int star = line.lastIndexOf('*');
        if (!line.startsWith("$") || star < 6 || !line.startsWith("GGA", 3) || star + 3 > line.length()) {
            return null;
        }
        int sum = 0;
        for (int i = 1; i < star; i++) {
            sum ^= line.charAt(i);
        }
        String[] f = line.substring(0, star).split(",", -1);
        try {
            if (sum != Integer.parseInt(line.substring(star + 1, star + 3), 16) || f.length < 12) {
                return null;
            }
            double lat = Double.parseDouble(f[2].substring(0, 2)) + Double.parseDouble(f[2].substring(2)) / 60;
            double lon = Double.parseDouble(f[4].substring(0, 3)) + Double.parseDouble(f[4].substring(3)) / 60;
            double height = Double.parseDouble(f[9]) + (f[11].isEmpty() ? 0 : Double.parseDouble(f[11]));
            return new double[] {f[3].equals("S") ? -lat : lat, f[5].equals("W") ? -lon : lon, height};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] message1005(double[] llh) {
        double a = 6378137, f = 1 / 298.257223563, e2 = f * (2 - f);
        double lat = Math.toRadians(llh[0]), lon = Math.toRadians(llh[1]), h = llh[2];
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        double x = (n + h) * Math.cos(lat) * Math.cos(lon);
        double y = (n + h) * Math.cos(lat) * Math.sin(lon);
        double z = (n * (1 - e2) + h) * Math.sin(lat);
        byte[] m = new byte[19];
        int pos = put(m, 0, 12, 1005);
        pos = put(m, pos, 12, 0);          // reference station id
        pos = put(m, pos, 6, 0);           // ITRF year
        pos = put(m, pos, 4, 0b1001);      // GPS, no GLONASS or Galileo, reference station
        pos = put(m, pos, 38, Math.round(x * 10000));
        pos = put(m, pos, 2, 0);
        pos = put(m, pos, 38, Math.round(y * 10000));
        pos = put(m, pos, 2, 0);
        put(m, pos, 38, Math.round(z * 10000));
        return m;
    }

    private static int put(byte[] buf, int pos, int bits, long value) {
        for (int i = bits - 1; i >= 0; i--, pos++) {
            if ((value >> i & 1) != 0) {
                buf[pos / 8] |= (byte) (0x80 >> pos % 8);
            }
        }
        return pos;
    }

    /** 0xD3, 10-bit length, the message, CRC-24Q. */
    static byte[] frame(byte[] message) {
        byte[] out = new byte[message.length + 6];
        out[0] = (byte) 0xD3;
        out[1] = (byte) (message.length >> 8 & 3);
        out[2] = (byte) message.length;
        System.arraycopy(message, 0, out, 3, message.length);
        int crc = 0;
        for (int i = 0; i < message.length + 3; i++) {
            crc ^= (out[i] & 0xff) << 16;
            for (int b = 0; b < 8; b++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        out[out.length - 3] = (byte) (crc >> 16);
        out[out.length - 2] = (byte) (crc >> 8);
        out[out.length - 1] = (byte) crc;
        return out;
    }
}
