/*
 * Keeps one random UUID string as an install identifier and stores it twice. One copy lives in the
 * app's files directory as uuid. The other lives in .ylsdk/uuid on external storage, when
 * WRITE_EXTERNAL_STORAGE is granted and storage is mounted. getUUIDPair, synchronized on the
 * object, runs getUUIDFromFile to reconcile the two copies and caches the results in the two
 * public fields, which later calls read before touching files. The internal copy always yields a
 * value, and the external one is null whenever it can't be read or written.
 */
package com.oblevel.sdk.news.utils

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v4.app.ActivityCompat

import java.io.File
import java.util.UUID

object UUIDUtils {
    /**
     * These cache the last getUUIDPair result as plain static fields for Java; a null
     * mExternalUUID makes the next call read external storage again.
     */
    @JvmField
    var mExternalUUID: String? = null
    @JvmField
    var mInternalUUID: String? = null

    private fun checkIsUuid(uuidStr: String): Boolean {
        // True only if UUID.fromString parses the text without throwing; the parsed value is
        // discarded.
        return try {
            UUID.fromString(uuidStr).toString()
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun generateUUID(): String {
        return java.util.UUID.randomUUID().toString()
    }

    const val UUID_FILE_DIR = ".ylsdk"
    const val UUID_FILE_NAME = "uuid"

    private fun getExternalUUID(): String? {
        // Without WRITE_EXTERNAL_STORAGE the external copy is neither read nor written.
        if (ActivityCompat.checkSelfPermission(
                SdkGlobals.instance.getApplicationContext(),
                WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val externalUUIDFile = getExternalUUIDFile()
            if (externalUUIDFile != null) {
                // A directory at the file's path is deleted, after which exists() is false and
                // null is returned.
                if (externalUUIDFile.isDirectory) {
                    externalUUIDFile.deleteRecursively()
                }
                if (externalUUIDFile.exists()) {
                    // The content is returned untrimmed; getUUIDFromFile validates it.
                    return externalUUIDFile.readText()
                }
            }
        }
        return null
    }

    private fun getExternalUUIDFile(): File? {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            return File(
                Environment.getExternalStorageDirectory(),
                File.separator + UUID_FILE_DIR + File.separator + UUID_FILE_NAME
            )
        }
        return null
    }

    private fun getInternalUUID(): String {
        // Because getInternalUUIDFile creates an empty file when none exists, the first call
        // returns an empty string rather than failing.
        return getInternalUUIDFile(SdkGlobals.instance.getApplicationContext()).readText()
    }

    private fun getInternalUUIDFile(context: Context): File {
        val internalUUIDFile =
            File(context.filesDir.path + File.separator + UUID_FILE_NAME)
        // A missing file is created empty, and a directory at the path is removed and replaced by
        // an empty file, so callers get a regular file to read or write.
        if (!internalUUIDFile.exists()) {
            internalUUIDFile.createNewFile()
        } else if (internalUUIDFile.isDirectory) {
            internalUUIDFile.deleteRecursively()
            internalUUIDFile.createNewFile()
        }
        return internalUUIDFile
    }

    private fun getUUIDFromFile(): Pair<String, String?> {
        // Cached values win over the files. Example: a first run without the storage permission
        // reads internal as an empty string and external as null, so it falls to the last branch,
        // writes a new UUID internally, fails the external save and returns (uuid, null).
        var internalUUID = mInternalUUID ?: getInternalUUID()
        var externalUUID = mExternalUUID ?: getExternalUUID()
        if (internalUUID.isNotEmpty() && checkIsUuid(internalUUID)) {

            // When both copies are valid, both are kept as read, even if they differ; when only
            // the internal one is valid, it is copied out to external storage.
            if (!externalUUID.isNullOrEmpty() && checkIsUuid(externalUUID)) {

            } else {
                if (saveExternalUUID(internalUUID)) {
                    externalUUID = internalUUID
                } else {
                    externalUUID = null
                }
            }
        } else {
            // When the internal copy is invalid, a valid external copy restores it; otherwise a
            // fresh UUID is written to both places.
            if (!externalUUID.isNullOrEmpty() && checkIsUuid(externalUUID)) {
                internalUUID = externalUUID
                saveInternalUUID(internalUUID)
            } else {
                internalUUID = generateUUID()
                saveInternalUUID(internalUUID)
                if (saveExternalUUID(internalUUID)) {
                    externalUUID = internalUUID
                } else {
                    externalUUID = null
                }
            }
        }
        return internalUUID to externalUUID
    }

    private fun saveExternalUUID(uuid: String): Boolean {
        if (ActivityCompat.checkSelfPermission(
                SdkGlobals.instance.getApplicationContext(),
                WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val externalUUIDFile = getExternalUUIDFile()
            if (externalUUIDFile != null) {
                // parentFile is the .ylsdk directory, created if missing before the write; without
                // the permission or mounted storage the method returns false.
                val parent = externalUUIDFile.parentFile
                if (!parent.exists()) {
                    parent.mkdirs()
                }
                externalUUIDFile.writeText(uuid)
                return true
            }
        }
        return false
    }

    private fun saveInternalUUID(uuid: String): Boolean {
        // This always returns true; a failed write surfaces as an exception from writeText
        // instead.
        getInternalUUIDFile(SdkGlobals.instance.getApplicationContext()).writeText(uuid)
        return true
    }

    fun getUUID(): String {
        // Returns the internal copy, which getUUIDFromFile never leaves null.
        return getUUIDPair().first
    }

    @Synchronized
    fun getUUIDPair(): Pair<String, String?> {
        val (internal, external) = getUUIDFromFile()
        mInternalUUID = internal
        mExternalUUID = external

        return internal to external
    }
}
