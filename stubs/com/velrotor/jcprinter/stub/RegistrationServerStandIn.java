// Stand-in for the plug-in registration server that CheckUtil asks. It listens on loopback only
// and refuses every request, in the JSON form that CheckUtil reads.
package com.velrotor.jcprinter.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RegistrationServerStandIn {
    private final HttpServer server;

    public RegistrationServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":0,\"msg\":\"not registered\",\"data\":{\"state\":false}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** host:port, the value for the jcprinter.check.server setting. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
