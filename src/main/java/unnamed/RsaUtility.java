/*
 * Decrypts app payloads in two forms: plain RSA text, or a hybrid in which an RSA-encrypted AES
 * key, an IV and AES cipher text are joined by a marker. decryptPayload picks the form. The hybrid
 * path gets the AES key through fetchAndDecrypt, which loads the RSA private key from Firebase
 * Remote Config when the application does not hold one yet and caches the result in
 * cachedPrivateKey. Private keys are Base64 PKCS#8 and public keys Base64 X.509. The encrypt and
 * decrypt helpers catch failures and return an empty string or null instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class RsaUtility {

    /**
     * @param passphrase > AES key
     * @param privKey    > Not used
     * @param iv         > Base64 IV
     * @param cipherText > Base64 encrypted text
     * @return Decrypted text, or an empty string on failure
     */
    public static String decryptAes(byte[] passphrase, String iv, String cipherText, String privKey) {
        try {
            // The key must already be raw bytes of a valid AES length (16, 24 or 32); a null or
            // wrong-length key ends in the catch and returns an empty string.
            byte[] ivBytes = Base64.decode(iv.getBytes(), Base64.DEFAULT);
            byte[] cipherTextBytes = Base64.decode(cipherText.getBytes(), Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(passphrase, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

            byte[] fdata = cipher.doFinal(cipherTextBytes);

            return new String(fdata, UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @param rsaEncryptedText > AES key encrypted with the RSA public key.
     * @param context          > Activity that receives the remote config result
     * @return Decrypted AES key. While the private key is still being fetched, the previously decrypted key.
     */
    public static byte[] fetchAndDecrypt(String rsaEncryptedText, Context context) {
        try {

            // With no private key held, the fetch runs asynchronously, so this call returns the
            // earlier cached value (null on the first call), and the completion listener fills the
            // cache for later calls.
            if(DriefCaseApplication.getRsaPrivateKey() == null) {
                FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(60 * 60 * 12)
                        .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                LoaderManager.getInstance().showLoader();
                mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener((Activity) context, task -> {
                            try {
                                DriefCaseApplication.setRsaPrivateKey(mFirebaseRemoteConfig.getString("rsa_pvt_key"));
                                cachedPrivateKey = decryptWithPrivateKey(rsaEncryptedText);
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: "+e.getMessage());
                            } finally {
                                // Hides the loader shown before the fetch, whether or not the key
                                // loads.
                                LoaderManager.getInstance().hideLoader();
                            }
                        });
            }
            else {
                cachedPrivateKey = decryptWithPrivateKey(rsaEncryptedText);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cachedPrivateKey;
    }

    public static byte[] decryptWithPrivateKey(String rsaEncryptedText) {
        try {
            String pvtKey = DriefCaseApplication.getRsaPrivateKey();
            // With no key held, getBytes on null throws and the method returns null; a malformed
            // key gives a null PrivateKey, and init fails the same way.
            PrivateKey privateKey = getPrivateKey(Base64.decode(pvtKey.getBytes(), Base64.DEFAULT));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(Base64.decode(rsaEncryptedText.getBytes(), Base64.DEFAULT));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param rsaEncryptedText > Base64 RSA encrypted text.
     * @return Decrypted string, or an empty string on failure.
     */
    public static String decryptRsa(String rsaEncryptedText) {
        try {
            // Same RSA steps as decryptWithPrivateKey, but the bytes are decoded as UTF-8 and
            // trimmed.
            PrivateKey privateKey = getPrivateKey(Base64.decode(DriefCaseApplication.getRsaPrivateKey().getBytes(), Base64.DEFAULT));

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] fData = cipher.doFinal(Base64.decode(rsaEncryptedText.getBytes(), Base64.DEFAULT));

            return new String(fData, UTF_8).trim();
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptRsa(String text, String pubKeyStr) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKeyStr, Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] cipherData = cipher.doFinal(text.getBytes(UTF_8));

            // Base64.DEFAULT output contains line breaks, so callers get multi-line text; any
            // failure returns null without printing a stack trace.
            return Base64.encodeToString(cipherData, Base64.DEFAULT);

        }
        catch (Exception e) {
            return null;
        }
    }



    /**
     * Returns null instead of throwing, so callers fail at cipher init inside their own catch.
     */
    private static PrivateKey getPrivateKey(byte[] pvtKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pvtKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(spec);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Payload is either plain RSA text or "encrypted AES key##DFC##IV##DFC##cipher text"
    public static String decryptPayload(String data, Context context) {
        if (data.contains("##DFC##")) {
            String[] details = data.split("##DFC##");
            // The split must give exactly three parts; for example, "k##DFC##iv##DFC##" gives two
            // parts, because trailing empty parts are dropped, and the method returns an empty
            // string.
            if (details.length == 3) {
                byte[] firebaseKey = fetchAndDecrypt(details[0], context);
                // The whole payload is passed as privKey, which decryptAes ignores; if no AES key
                // is cached yet, decryptAes gets null and returns an empty string.
                return decryptAes(firebaseKey, details[1], details[2], data);
            }
            return "";
        }
        return decryptRsa(data);
    }

    /**
     * Holds the last result of decryptWithPrivateKey, the decrypted AES key; it is shared by all
     * callers and set both directly and from the fetch listener.
     */
    private static byte[] cachedPrivateKey;

}
