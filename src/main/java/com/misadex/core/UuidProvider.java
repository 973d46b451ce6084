/*
 * Supplies one identifier per installation and keeps it in three places: this instance, a uuid.dat
 * file under the config store's storage path, and AdManager's stored values. loadUuid tries the
 * file first, then the stored value, and only then makes a new one from the MD5 of a random UUID.
 * Whatever value is chosen is written back to the file. Once uuid is set, later calls only log it,
 * and getUuid returns null until loadUuid has run.
 */
package com.misadex.core;

import android.content.Context;

import com.misadex.core.manager.AdManager;
import com.misadex.core.log.AdLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UuidProvider {
    private static UuidProvider instance;

    /**
     * Set only by loadUuid and never cleared.
     */
    private String uuid;

    public static UuidProvider getInstance() {
        if (instance == null) {
            instance = new UuidProvider();
        }
        return instance;
    }

    public void loadUuid(Context applicationContext) {

        // 캐싱된 UUID 가 없으면
        if (this.uuid == null) {

            String storagePath = AdConfigStore.getInstance().getStoragePath();

            if (storagePath != null) {
                String fileName = storagePath + "/"+ "uuid.dat";

                try {
                    String stored = AdConfigStore.getInstance().readFile(fileName);
                    AdLogger.getInstance().debug(null, "opendUdidValue : " + stored);

                    // Only a 32-character file value is accepted, the length md5 produces; the
                    // method then returns without writing anything.
                    if (stored != null && stored.length() == 32) {
                        uuid = stored;
                        return;
                    }
                } catch (Exception e) {
                    // A failed read falls through to the stored value.
                    ;
                }
            }

            // 파일에 UUID 가 없으면 저장된 값에서 가져옴
            this.uuid = AdManager.getInstance().getValue(applicationContext, "randomUUID");

            // 저장된 값도 없으면 새로 생성
            if ((this.uuid == null) || (this.uuid.equals(""))) {
                // The new value is also saved with putValue, so it survives even when no storage
                // path exists.
                String tempRandomUUID = UUID.randomUUID().toString();
                this.uuid = md5(tempRandomUUID);

                AdLogger.getInstance().debug(null, "randomUUIDNew : " + tempRandomUUID);
                AdLogger.getInstance().debug(null, "randomUUIDNew Md5 : " + this.uuid);

                AdManager.getInstance().putValue(applicationContext, "randomUUID", this.uuid);
            }

            // The file gets whichever value was chosen, so the next load finds it there first.
            if (storagePath != null) {
                String fileName = storagePath + "/"+ "uuid.dat";
                AdConfigStore.getInstance().writeFile(fileName, this.uuid);
            }
        }

        AdLogger.getInstance().debug(null, "randomUUID : " + this.uuid);
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Each of the 16 digest bytes becomes two hex characters, 32 in all, and the whole string is
     * upper-cased at the end.
     */
    private String md5(String input) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The UUID text is ASCII, so its character count equals the number of bytes hashed.
        digest.update(input.getBytes(), 0, input.length());
        byte[] md5 = digest.digest();

        String hex = new String();

        for (int i = 0; i < md5.length; ++i) {
            int b = 0xFF & md5[i];

            // Example: byte 0x0A gives "a", so a "0" goes in front, and after upper-casing the
            // pair is "0A".
            if (b <= 0xF) hex += "0";

            hex +=  Integer.toHexString(b);
        }

        return hex.toUpperCase();
    }
}
