/*
 * Loads, checks and stores the device's license, either from the file already on the device or
 * from an imported signed token. The no-argument constructor reads the stored file as plain JSON,
 * while the string constructor verifies a JWT with the public key on the system partition and
 * keeps its claims. The getters look in different places depending on the source: an imported
 * license nests app_ids and wireless under licenses. saveLicenseToDevice writes only that licenses
 * object, so the stored file has them at top level. A failed load leaves the fields null, which
 * isLicensePresent reports as false.
 */
package eu.evmenia.updatetool.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.util.ArrayList;

import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.keys.RsaKeyUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class License {

    public static final String LICENSE_PATH = "/drd-conf/licenses.json";
    public static final String WILDCARD_ALL_APPS = "*";

    private static final String DEFAULT_APPS_PATH = "/system/vendor/licensing/default_apps";
    private static final String LICENSES_SIGNING_KEY_PATH = "/system/vendor/licensing/licenses_signing_key.pem";

    private static final String JSON_KEY_VERSION = "version";
    private static final String JSON_KEY_DEVICE = "device";
    private static final String JSON_KEY_SERIAL = "serial";
    private static final String JSON_KEY_MAC_ADDRESS = "mac_address";
    private static final String JSON_KEY_LICENSES = "licenses";
    private static final String JSON_KEY_APP_IDS = "app_ids";
    private static final String JSON_KEY_WIRELESS = "wireless";

    /**
     * Records which constructor filled the object, and so where the getters look.
     */
    public enum LicenseSource {
        DEVICE,
        IMPORT
    }

    private String licensePlainText = null;
    private JSONObject licenseJSON = null;
    private LicenseSource licenseSource = null;

    public License() {
        FileInputStream fInputStream = null;
        BufferedReader reader = null;
        try {
            File licenseFile = new File(LICENSE_PATH);
            fInputStream = new FileInputStream(licenseFile);
            reader = new BufferedReader(new InputStreamReader(fInputStream));

            StringBuilder buffer = new StringBuilder();
            String readLine;
            while ((readLine = reader.readLine()) != null)
                buffer.append(readLine).append("\n");
            licensePlainText = buffer.toString();
            // If the text is read but is not valid JSON, licensePlainText is set while licenseJSON
            // and licenseSource stay null.
            licenseJSON = new JSONObject(licensePlainText);
            licenseSource = LicenseSource.DEVICE;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped on its own, so a null stream left when the file could not be
            // opened is ignored along with close errors.
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                fInputStream.close();
            } catch (Exception e) {
            }
        }
    }

    public License(String licensePlainText){
        try {
            JwtConsumer jwtConsumer = new JwtConsumerBuilder()
                    .setVerificationKey(getPublicKey())
                    .build();
            // Verifies the token's signature against the key from getPublicKey and replaces the
            // parameter with the raw claims JSON; if verification or key loading throws, every
            // field stays null.
            licensePlainText = jwtConsumer.processToClaims(licensePlainText).getRawJson();

            this.licensePlainText = licensePlainText;
            this.licenseJSON = new JSONObject(licensePlainText);
            this.licenseSource = LicenseSource.IMPORT;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole PEM file line by line and parses it as an RSA public key; read or parse
     * errors propagate to the importing constructor.
     */
    private PublicKey getPublicKey() throws Exception{
        StringBuilder pemFileStringBuilder = new StringBuilder();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File(LICENSES_SIGNING_KEY_PATH)));
            String line;
            while ((line = in.readLine()) != null) {
                pemFileStringBuilder.append(line).append('\n');
            }
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        RsaKeyUtil rsaKeyUtil = new RsaKeyUtil();
        PublicKey publicKey = rsaKeyUtil.fromPemEncoded(pemFileStringBuilder.toString());

        return publicKey;
    }

    public String getLicensePlainText() {
        return this.licensePlainText;
    }

    public JSONObject getLicenseJson() {
        return this.licenseJSON;
    }

    public LicenseSource getLicenseSource() {
        return this.licenseSource;
    }

    public String getVersion() {
        String licenseVersion = null;

        // Version, serial and MAC address exist only in imported licenses, so for a stored license
        // these three getters return null.
        if (licenseSource == LicenseSource.IMPORT) {
            try {
                licenseVersion = licenseJSON.get(JSON_KEY_VERSION).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return licenseVersion;
    }

    public String getSerial() {
        String licenseSerial = null;

        if (licenseSource == LicenseSource.IMPORT) {
            try {
                licenseSerial = ((JSONObject) licenseJSON.get(JSON_KEY_DEVICE)).get(JSON_KEY_SERIAL).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return licenseSerial;
    }

    public String getMacAddress(){
        String licenseMACAddress = null;

        if (licenseSource == LicenseSource.IMPORT) {
            try {
                licenseMACAddress = ((JSONObject) licenseJSON.get(JSON_KEY_DEVICE)).get(JSON_KEY_MAC_ADDRESS).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return licenseMACAddress;
    }

    public ArrayList<String> getAppIDs() {
        ArrayList<String> licenseAppIDs = null;
        JSONArray appIDsJsonArray = null;

        try {
            // A stored license has app_ids at top level, an imported one under licenses. The
            // result is null, not an empty list, when the array is missing, empty or of another
            // type.
            if (licenseSource == LicenseSource.DEVICE) {
                appIDsJsonArray = (JSONArray) licenseJSON.get(JSON_KEY_APP_IDS);
            } else if (licenseSource == LicenseSource.IMPORT) {
                appIDsJsonArray = (JSONArray) ((JSONObject) licenseJSON.get(JSON_KEY_LICENSES)).get(JSON_KEY_APP_IDS);
            }

            if (appIDsJsonArray != null && appIDsJsonArray.length() != 0) {
                licenseAppIDs = new ArrayList<>();
                for (int i = 0; i < appIDsJsonArray.length(); ++i) {
                    licenseAppIDs.add(appIDsJsonArray.get(i).toString());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return licenseAppIDs;
    }

    public boolean getWireless() {
        boolean wireless = false;

        try {
            if (licenseSource == LicenseSource.DEVICE) {
                // Boolean.parseBoolean gives true only for the text true in any letter case; a
                // missing key throws and leaves the result false, as does a null source.
                wireless = Boolean.parseBoolean(licenseJSON.get(JSON_KEY_WIRELESS).toString());
            } else if (licenseSource == LicenseSource.IMPORT) {
                wireless = Boolean.parseBoolean(((JSONObject) licenseJSON.get(JSON_KEY_LICENSES)).get(JSON_KEY_WIRELESS).toString());
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return wireless;
    }

    public boolean isValidLicenseForDevice(){
        // A license already stored on the device is accepted without comparison.
        if (licenseSource == LicenseSource.DEVICE)
            return true;

        if (licenseSource == LicenseSource.IMPORT) {
            try {
                String licenseDeviceSerialNumber = getSerial();
                String currentDeviceSerialNumber = Utils.readSerialNumber();
                String licenseDeviceMacAddress = getMacAddress();
                String currentDeviceMacAddress = Utils.getEthMacAddress();

                // An imported license matches on an exact serial match, or else on a MAC address
                // match that ignores case, so a lower-case MAC equals its upper-case form; a null
                // or empty value on either side never matches.
                if (licenseDeviceSerialNumber != null && licenseDeviceSerialNumber.length() != 0 &&
                        currentDeviceSerialNumber != null && currentDeviceSerialNumber.length() != 0 &&
                        licenseDeviceSerialNumber.contentEquals(currentDeviceSerialNumber))
                    return true;

                if (licenseDeviceMacAddress != null && licenseDeviceMacAddress.length() != 0 &&
                        currentDeviceMacAddress != null && currentDeviceMacAddress.length() != 0 &&
                        licenseDeviceMacAddress.toUpperCase().contentEquals(currentDeviceMacAddress.toUpperCase()))
                    return true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return false;
    }

    public boolean saveLicenseToDevice(){
        // Only an imported license with parsed JSON can be saved; a stored license is never
        // rewritten from itself.
        if (licenseSource != LicenseSource.IMPORT ||
                licenseJSON == null || licensePlainText == null) {
            return false;
        }

        FileWriter writer = null;
        try {
            // Only the licenses object is written, which gives the saved file the top-level
            // app_ids and wireless layout that the DEVICE branches of the getters read.
            String dataToSave = ((JSONObject) licenseJSON.get(JSON_KEY_LICENSES)).toString();

            File licenseFile = new File(LICENSE_PATH);
            // The old file is deleted before writing; an exception after the delete returns false.
            licenseFile.delete();
            writer = new FileWriter(licenseFile);
            writer.write(dataToSave);
            writer.flush();
        } catch (Exception e){
            e.printStackTrace();

            return false;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }

        return true;
    }

    private ArrayList<String> getDefaultApps(){
        ArrayList<String> defaultApps = new ArrayList<>();
        BufferedReader reader = null;
        try {
            // One app id per line, with blank lines skipped; if reading fails, the list is empty
            // or holds the lines read before the failure.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(DEFAULT_APPS_PATH))));

            String readLine;
            while ((readLine = reader.readLine()) != null)
                if (readLine != null && readLine.length() != 0)
                    defaultApps.add(readLine);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e){
            }
        }
        return defaultApps;
    }

    /**
     * Default apps come first, then licensed ones, without removing duplicates. A * entry discards
     * everything collected so far, defaults included, and stops the loop: defaults [a, b] with
     * licensed [c, *, d] build a, b, c and then return an empty list.
     */
    public ArrayList<String> getAllLicensedApps(){
        ArrayList<String> allApps = new ArrayList<>();

        if (isLicensePresent()) {
            ArrayList<String> defaultApps = getDefaultApps();

            if (defaultApps != null && defaultApps.size() != 0) {
                for (String app : defaultApps){
                    allApps.add(app);
                }
            }

            ArrayList<String> licensedApps = getAppIDs();
            if (licensedApps != null && licensedApps.size() != 0) {
                for (String app : licensedApps){
                    if (app.contentEquals(WILDCARD_ALL_APPS)){
                        allApps = new ArrayList<>();
                        break;
                    }
                    allApps.add(app);
                }
            }
        }
        return allApps;
    }

    public boolean isLicensePresent(){
        // Needs non-empty text and parsed JSON; both constructors set the source together with the
        // JSON, so it needs no separate check.
        return this.licensePlainText != null && this.licensePlainText.length() != 0 && this.licenseJSON != null;
    }

}
