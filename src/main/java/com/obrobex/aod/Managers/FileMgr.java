/*
 * Saves and loads app data as "<name>.txt" files in the private files directory: chat history as
 * Gson JSON, photo sync codes per user, and per-user profile JSON whose single attributes can be
 * read or updated. Reads run on the calling thread and return "" when a file is missing or
 * unreadable. Writes, deletes and profile updates called on the main thread are queued on one
 * single-thread executor, so they keep their order among themselves but may not have finished when
 * a following read runs.
 */
package com.obrobex.aod.Managers;

import android.os.Looper;
import android.text.TextUtils;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.objects.oChatIndexed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores strings as "<name>.txt" files in the app's private files directory. Writes and deletes
 * run on the file executor, one at a time, when called from the main thread and inline otherwise.
 */
public class FileMgr {

    /**
     * Base names only; readFile, saveFile and deleteFile append ".txt".
     */
    static public final String File_Firebase_ID = "firebase_id";
    static public final String File_Chat_History = "chat_history";
    static public final String File_Like_List = "like_list";
    static public final String File_Search_Username_result = "search_username_result";
    static public final String File_Search_Advanced_Result = "search_advanced_result";
    static public final String File_Retrieve_Password_Failure_Date = "retrieve_password_failure_date";
    static public final String File_Notification = "notification";
    static public final String File_Last_Liker_Name = "last_liker_name";
    static public final String File_Last_Msg_ID = "last_msg_id";

    /**
     * One thread, so queued tasks run one at a time in submission order and a queued
     * read-modify-write can't interleave with another queued write.
     */
    private static ExecutorService _executor = Executors.newSingleThreadExecutor();
    public static ExecutorService getExecutor() {
        if (_executor == null) {
            _executor = Executors.newSingleThreadExecutor();
        }
        return _executor;
    }

    private FileMgr() {
    }

    public static String readChatHistory() {
        // Returns "" if no history was saved.
        return readFile(File_Chat_History);
    }
    public static void saveChatHistory(ArrayList<oChatIndexed> _lstChatIndexed) {
        // Serializes the whole list and replaces the previous file content.
        String httpMsg = GsonMgr.getInstance().toJson(_lstChatIndexed);
        saveFile(File_Chat_History, httpMsg);
    }

    public static void saveMyPubPhotos(String _syncCode) {
        // The slashes become underscores because names in the files directory can't contain
        // separators; for user "ann" this gives "images_public_ann.txt".
        String file = "images/public/".replaceAll("/", "_");
        saveFile(file + exApplication.Username, _syncCode);
    }

    public static void saveMyPvtPhotos(String _syncCode) {
        // Same scheme with "images_private_" as prefix.
        String file = "images/private/".replaceAll("/", "_");
        saveFile(file + exApplication.Username, _syncCode);
    }

    public static String readMyPubPhotos() {
        String dirPub = "images/public/";
        dirPub = dirPub.replaceAll("/", "_");
        return readFile(dirPub + exApplication.Username);
    }
    public static String readMyPvtPhotos() {
        String dirPvt = "images/private/";
        dirPvt = dirPvt.replaceAll("/", "_");
        return readFile(dirPvt + exApplication.Username);
    }

    public static void saveUserPubPhotos(String _syncCode, String _username) {
        String file = "images/public/".replaceAll("/", "_");
        saveFile(file + _username, _syncCode);
    }

    public static void saveUserPvtPhotos(String _syncCode, String _username) {
        String file = "images/private/";
        saveFile(file.replaceAll("/", "_") + _username, _syncCode);
    }

    public static String readUserPubPhotos(String _username) {
        String file = "images/public/".replaceAll("/", "_");
        return readFile(file + _username);
    }

    public static String readUserPvtPhotos(String _username) {
        String dirPvt = "images/private/".replaceAll("/", "_");
        return readFile(dirPvt + _username);
    }
    
    /**
     * readLine drops line ends, so "a\nb" comes back as "ab"; this keeps single-line JSON intact.
     * A missing file throws FileNotFoundException, an IOException, and yields "".
     */
    public static String readFile(String _name) {
        String ret = "";
        try {
            InputStream inputStream = exApplication.App_Context.openFileInput(_name + ".txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = br.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * Always queued, even off the main thread; sets "Stt" and "Cty" in the JSON stored in
     * "<username>.txt". The saveFile inside runs on the executor thread and so writes inline,
     * keeping the read and write in one task.
     */
    public static void updateMyProfileGeo(final String _state, final String _county, final String _username) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String profileData = readFile(_username);
                // Skipped when the profile file is empty or missing; a JSONException from non-JSON
                // content is ignored.
                if (!TextUtils.isEmpty(profileData)) {
                    try {
                        JSONObject jsProfile = new JSONObject(profileData);
                        jsProfile.put("Stt", _state);
                        jsProfile.put("Cty", _county);
                        saveFile(_username, jsProfile.toString());
                    }
                    catch (JSONException e) {
                    }
                }
            }
        });
    }

    public static void updateProfileAttr(final String _name, final String _key, final String _value) {
        // On the main thread, the update runs in the background on the file executor, after the
        // updates before it. Elsewhere it finishes before returning, so a following read sees the
        // new value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateProfileAttrInternal(_name, _key, _value);
                }
            });
        } else {
            updateProfileAttrInternal(_name, _key, _value);
        }
    }

    /**
     * Does nothing when the file is missing, empty or not a JSON object, so it never creates a
     * profile. Values are stored as strings, e.g. ("ann", "Age", "30") stores "Age":"30".
     */
    private static void updateProfileAttrInternal(final String _name, final String _key, final String _value) {
        String profileData = readFile(_name);
        if (!TextUtils.isEmpty(profileData)) {
            try {
                JSONObject jsProfile = new JSONObject(profileData);
                jsProfile.put(_key, _value);
                saveFile(_name, jsProfile.toString());
            }
            catch (JSONException e) {
            }
        }
    }

    public static String getProfileAttr(String _name, String _key) {
        String profileData = readFile(_name);
        if (!TextUtils.isEmpty(profileData)) {
            try {
                JSONObject jsProfile = new JSONObject(profileData);
                // Android's JSONObject returns a number or boolean value here as its string form,
                // e.g. 30 as "30".
                return jsProfile.getString(_key);
            }
            catch (JSONException e) {
            }
        }
        // Reached when the file is empty, not JSON or lacks the key, so "" can't be told apart
        // from a stored empty value.
        return "";
    }

    public static boolean getProfileIconBoolean(String _name) {
        String profileData = readFile(_name);
        if (!TextUtils.isEmpty(profileData)) {
            try {
                JSONObject jsProfile = new JSONObject(profileData);
                // Accepts a JSON boolean or the string "true"/"false", as updateProfileAttr
                // stores; a missing key or other value gives false.
                return jsProfile.getBoolean("Icon");
            }
            catch (JSONException e) {
            }
        }
        return false;
    }
    /**
     * A main-thread write is asynchronous, so an immediate read may return the old content. Such
     * writes run on the file executor in the order they were made.
     */
    public static void saveFile(final String _name, final String _data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    saveFileInternal(_name, _data);
                }
            });
        } else {
            saveFileInternal(_name, _data);
        }
    }

    private static void saveFileInternal(String _name, String _data) {
        File path = exApplication.App_Context.getFilesDir();
        File file = new File(path, _name + ".txt");
        try {
            // FileOutputStream truncates an existing file, so each save replaces the whole
            // content; an IOException leaves the write silently skipped.
            FileOutputStream stream = new FileOutputStream(file.getPath());
            // getBytes uses the platform default charset, the same that readFile's
            // InputStreamReader decodes with.
            stream.write(_data.getBytes());
            stream.flush();
            stream.close();
        }
        catch(IOException e) {
        }
    }

    /**
     * Queued like saveFile, so a delete issued after a main-thread save runs after that save.
     */
    public static void deleteFile(final String _name) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    deleteFileInternal(_name);
                }
            });
        } else {
            deleteFileInternal(_name);
        }
    }

    private static void deleteFileInternal(String _name) {
        File path = exApplication.App_Context.getFilesDir();
        File file = new File(path, _name + ".txt");
        // A missing file is left as is; a failed delete is ignored.
        if (file.exists()) {
            file.delete();
        }
    }
}
