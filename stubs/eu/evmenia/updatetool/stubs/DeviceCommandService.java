/*
 * Listens on the loopback port and reads each POST body as a JSON-RPC 2.0 request, always
 * answering HTTP 200 with either an error or result.stdout. serve passes the last argument to
 * install, which posts the package-manager work to the main looper and blocks the server thread up
 * to 20 seconds, turning a timeout or failure into an IOException.
 */
package eu.evmenia.updatetool.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowPackageParser;

/**
 * Stand-in for the panel's local command service: JSON-RPC 2.0 over HTTP at
 * http://127.0.0.1:5432/rpc, method Command.Run with params cmd and args, answering result.stdout.
 * It runs inside the Robolectric run and carries out "pm install -r APK" on the Robolectric device:
 * the device's package manager reads the archive, then the package with its activities and their
 * intent filters is installed into Robolectric's package manager, and the answer is "Success"; an
 * archive that can't be read answers a failure line as pm does. The package-manager work is posted
 * to the main looper, so a test waiting for an install has to keep idling the main looper.
 */
public class DeviceCommandService {
    private static final int PORT = 5432;

    private final HttpServer server;
    private final Context context;

    private DeviceCommandService(Context context) throws IOException {
        this.context = context;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/rpc", this::serve);
        server.start();
    }

    public static DeviceCommandService start(Context context) throws IOException {
        return new DeviceCommandService(context);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONRPC2Response response;
        try {
            JSONRPC2Request request = JSONRPC2Request.parse(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> params = request.getNamedParams();
            List<?> args = params == null ? null : (List<?>) params.get("args");
            if (!"Command.Run".equals(request.getMethod())) {
                response = new JSONRPC2Response(JSONRPC2Error.METHOD_NOT_FOUND, request.getID());
            } else if (!"pm".equals(params.get("cmd")) || args == null || args.isEmpty() || !"install".equals(args.get(0))) {
                response = new JSONRPC2Response(JSONRPC2Error.INVALID_PARAMS, request.getID());
            } else {
                Map<String, Object> result = new HashMap<>();
                // Only the last argument is read, so any flags before it, such as -r, are ignored.
                result.put("stdout", install(String.valueOf(args.get(args.size() - 1))) + "\n");
                result.put("stderr", "");
                response = new JSONRPC2Response(result, request.getID());
            }
        } catch (JSONRPC2ParseException e) {
            response = new JSONRPC2Response(JSONRPC2Error.PARSE_ERROR, null);
        }
        byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs on the main looper, where Robolectric's package manager is used. */
    private String install(String apk) throws IOException {
        FutureTask<String> task = new FutureTask<>(() -> {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.getPackageArchiveInfo(apk, 0) == null) {
                return "Failure [INSTALL_PARSE_FAILED_NOT_APK: Failed to parse " + apk + "]";
            }
            shadowOf(packageManager).addPackageInternal(ShadowPackageParser.callParsePackage(Paths.get(apk)));
            return "Success";
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
