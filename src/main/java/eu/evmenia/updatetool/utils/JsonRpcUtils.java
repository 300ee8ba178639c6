/*
 * Runs shell commands through a local JSON-RPC 2.0 service. executeShellCommand sends one
 * synchronous Command.Run request and returns the whole response as an org.json object.
 * getStringResultFromResponse then pulls the command's standard output out of that object. Both
 * methods return null instead of throwing, so a caller can chain them and check only the final
 * string.
 */
package eu.evmenia.updatetool.utils;

import android.util.Log;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.ConnectionConfigurator;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRpcUtils {

    /**
     * The connect timeout is short so that an absent service fails fast, while the read timeout
     * gives the command itself up to 30 seconds to finish.
     */
    private static final int CONNECTION_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final String SERVER_URL = "http://127.0.0.1:5432/rpc";
    private static final String REQUEST_PROPERTY_ACCEPT_KEY = "Accept";
    private static final String REQUEST_PROPERTY_ACCEPT_VALUE = "application/json";
    private static final String REQUEST_METHOD_RUN = "Command.Run";
    private static final String REQUEST_METHOD_RUN_ASYNC = "Command.RunAsync";
    private static final String REQUEST_COMMAND_KEY = "cmd";
    private static final String REQUEST_ARGUMENTS_KEY = "args";
    private static final String RESPONSE_RESULT_KEY = "result";
    private static final String RESPONSE_ERROR_KEY = "stderr";
    private static final String RESPONSE_OUTPUT_KEY = "stdout";
    private static final String RESPONSE_ERROR_STATUS_KEY = "error";
    private static final String RESPONSE_ERROR_MESSAGE_KEY = "message";

    public static JSONObject executeShellCommand(String command, String[] arguments) {
        JSONObject response = null;

        try {
            URL serverURL = new URL(SERVER_URL);
            JSONRPC2Session session = new JSONRPC2Session(serverURL);
            // Every HTTP request of this session asks for a JSON reply through the Accept header.
            session.setConnectionConfigurator(new ConnectionConfigurator() {
                @Override
                public void configure(HttpURLConnection httpURLConnection) {
                    httpURLConnection.addRequestProperty(REQUEST_PROPERTY_ACCEPT_KEY,
                            REQUEST_PROPERTY_ACCEPT_VALUE);
                }
            });

            session.getOptions().setConnectTimeout(CONNECTION_TIMEOUT_MS);
            session.getOptions().setReadTimeout(READ_TIMEOUT_MS);

            // The id falls between 0 and Integer.MAX_VALUE - 1 and only has to pair this single
            // request with its response.
            int uniqueRequestID = (int) (Math.random() * Integer.MAX_VALUE);

            Map<String, Object> args = new HashMap<>();
            args.put(REQUEST_COMMAND_KEY, command);

            // When arguments is null, the args key is left out, so the params map holds only cmd.
            if (arguments != null)
                args.put(REQUEST_ARGUMENTS_KEY, arguments);

            JSONRPC2Request paramsReq =
                    new JSONRPC2Request(REQUEST_METHOD_RUN, args, uniqueRequestID);

            JSONRPC2Response reqResp = session.send(paramsReq);
            // Going through the response's JSON text turns the library object into an org.json
            // object; an error response converts too, carrying error instead of result. Any
            // failure here or earlier, timeouts included, lands in the catch, leaves response null
            // and skips the logging below.
            response = new JSONObject(reqResp.toJSONString());

            Log.d(JsonRpcUtils.class.getName(), "command: " + command);
            Log.d(JsonRpcUtils.class.getName(), "arguments: " + Arrays.toString(arguments));
            Log.d(JsonRpcUtils.class.getName(), "result:" + "\n" + response.toString(2));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public static String getStringResultFromResponse(JSONObject response){
        String result = null;

        if (response != null) {
            try {
                // Reads result.stdout; a null response, an error response without result, or a
                // missing stdout all yield null.
                result = response.getJSONObject(RESPONSE_RESULT_KEY).getString(RESPONSE_OUTPUT_KEY);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;
    }

}
