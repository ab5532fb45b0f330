/*
 * Builds a URL-encoded form body, writes it to the address and reads back the whole response as
 * one string. Timeouts come from UniversalVariable.
 */
package my.com.elbelio.Helper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import my.com.elbelio.UniversalVariable;

/**
 * A POST to the merchant server as the app's requests make it: the encrypted payload and the
 * device id, then the given name/value pairs. Gives the body ("null" as ""), or "Exception: ..."
 * when the request fails.
 */
public class MerchantRequest {

    public static String post(String address, String... nameValues) {
        try {
            // The payload is a fixed string, encrypted with MCrypt and written as lowercase hex.
            StringBuilder body = new StringBuilder("payload=" + MCrypt.bytesToHex(new MCrypt().encrypt("YOUR_PAYLOAD_KEY"))
                    + "&device_id=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8"));
            // Arguments are read in name/value pairs, and a trailing name with no value is
            // dropped. For example, ("a", "1", "b") adds only "&a=1".
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                body.append('&').append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(UniversalVariable.second_15);
            connection.setReadTimeout(UniversalVariable.second_15);
            // Enabling output makes the connection send a request body, and for an HTTP URL that
            // means a POST.
            connection.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(body.toString());
            writer.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line body comes back joined into one line.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString().equals("null") ? "" : result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception has no message, the result is "Exception: null".
            return "Exception: " + e.getMessage();
        }
    }
}
