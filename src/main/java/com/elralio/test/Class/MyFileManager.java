package com.elralio.test.Class;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;

public class MyFileManager {
    public static final String directoryPhonationName = "UserPhone";
    public static final String filePhonationBaseName = "sessions_phonaton";
    public static final String directoryVocalName = "UserPerf";
    public static final String fileVocalBaseName = "sessions_reconnaissance_vocale";
    public static final String directoryTremorName = "UserAccel";
    public static final String fileTremorBaseName = "sessions_tremor";
    public static final String fileTabTremorBaseName = "tab_session_";
    private static final String fileSessionEndMark = ".txt";

    /**
     * Write perfs on internal storage with the newest format.
     *
     * @param context    context to access assets
     * @param perf       perfs to add
     * @param dirName    directory name
     * @param fileSuffix file suffix
     */
    public void writePerfOnInternalStorage(Context context, String perf, String dirName, String fileSuffix) {
        File directory = new File(context.getExternalCacheDir(), dirName);
        if (!directory.exists() && !directory.mkdir()) return;

        File file = new File(directory, fileSuffix + fileSessionEndMark);
        boolean fileExist = file.exists();
        FileWriter out;
        try {
            out = new FileWriter(file, fileExist);
            out.append("-end_of_value-").append(perf);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the words list from the txt file. Each file is a line in the array.
     * @param context context to access assets
     * @param id id to read the correct assets
     * @return ArrayList with words inside this file.
     */
    public ArrayList<String> readFileForWords(Context context, int id) {
        ArrayList<String> res = new ArrayList<>();
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = in.readLine()) != null) {
                res.add(line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Search in arrays phoneme of a word.
     *
     * @param context context to access assets
     * @param id      id to read the correct assets
     * @param word    word with phoneme to search
     * @return phoneme (array in string) of the word. Empty if not present.
     */
    public String readFileForPhoneme(Context context, int id, String word) {
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] lineTab = line.split(",");
                if (word.equals(lineTab[0])) {
                    bufferedReader.close();
                    return lineTab[1]; //word to phoneme
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Open the user vocal session files and convert it to ArrayList.
     *
     * @param context context to access assets
     * @return ArrayList user vocal session. Empty if the file is empty or does not exist.
     */
    public ArrayList<UserVocalSession> readFileForVocalSession(Context context) {
        ArrayList<UserVocalSession> vocalSessionsList = new ArrayList<>();
        StringBuilder filetext = new StringBuilder();
        File folder = new File(context.getExternalCacheDir(), directoryVocalName);
        File file = new File(folder, fileVocalBaseName + fileSessionEndMark);
        if (file.exists()) {
            Gson gson = new Gson();
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    filetext.append(line);
                }
                bufferedReader.close();
                // fetch json with gson
                String[] tabVocalSessions = String.valueOf(filetext).split("-end_of_value-");
                for (String vocalSession : tabVocalSessions) {
                    if (!vocalSession.isEmpty())
                        vocalSessionsList.add(gson.fromJson(vocalSession, UserVocalSession.class));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return vocalSessionsList;
    }

    /**
     * Get the cache folder of this directory name when a test is realised, creating it if needed.
     *
     * @param context       context to access assets
     * @param directoryName directory name of the files to write
     * @return the folder, or null if it can't be created
     */
    public File getCacheFileDir(Context context, String directoryName) {
        File dir = new File(context.getExternalCacheDir(), directoryName);
        if (!dir.exists() && !dir.mkdir()) return null;
        return dir;
    }


    /**
     * Get all URI session for sharing them.
     *
     * @param context context to access assets
     * @return URIs ArrayList of attachments
     */
    public ArrayList<Uri> getSessionsUris(Context context) {
        ArrayList<Uri> URIs = new ArrayList<>();

        // add vocal session URI
        File vocalFolder = new File(context.getExternalCacheDir(), directoryVocalName);
        File vocalFile = new File(vocalFolder, fileVocalBaseName + fileSessionEndMark);
        if (vocalFile.exists()) {
            URIs.add(FileProvider.getUriForFile(context, "com.elralio.test.provider", vocalFile));
        }
        // add phonation session URI
        File dir = new File(context.getExternalCacheDir(), directoryPhonationName);
        File file = new File(dir, filePhonationBaseName + fileSessionEndMark);
        if (file.exists()) {
            URIs.add(FileProvider.getUriForFile(context, "com.elralio.test.provider", file));
        }
        // add tremor session URIs
        dir = new File(context.getExternalCacheDir(), directoryTremorName);
        String[] listFile = dir.list();
        if (listFile != null) {
            for (String s : listFile) {
                File f = new File(dir, s);
                URIs.add(FileProvider.getUriForFile(context, "com.elralio.test.provider", f));
            }
        }
        // return all URIs
        return URIs;
    }

    /**
     * Get a new text file with a prefix name in the given directory, creating the directory if needed.
     *
     * @param context context to access assets
     * @param title   directory title to write in
     * @param prefix  prefix of the name of this file
     * @return text file with designated prefix name, or null if the directory can't be created
     */
    public File getNewFileText(Context context, String title, String prefix) {
        File directory = new File(context.getExternalCacheDir(), title);
        if (!directory.exists() && !directory.mkdir()) return null;

        int size_file;
        if (directory.list() == null) {
            size_file = 1;
        } else {
            size_file = Objects.requireNonNull(directory.list()).length;
            if (size_file == 0) size_file++;
        }
        while (new File(directory, prefix + size_file + fileSessionEndMark).exists()) size_file++;
        // name pathname/prefix{nb_file}.txt
        return new File(directory, prefix + size_file + fileSessionEndMark);
    }

    /**
     * Remove and delete files and folder.
     *
     * @param context context to access assets
     */
    public void removeAllFile(Context context) {
        final File pathPerfFolder = new File(context.getExternalCacheDir(), directoryVocalName);
        final File pathPhoneFolder = new File(context.getExternalCacheDir(), directoryPhonationName);
        final File pathAccelFolder = new File(context.getExternalCacheDir(), directoryTremorName);
        try {
            deleteDirectoryRecursion(pathPhoneFolder);
            deleteDirectoryRecursion(pathPerfFolder);
            deleteDirectoryRecursion(pathAccelFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete files and folder.
     *
     * @param file actual file or folder to remove
     * @throws IOException if actual file or folder fails to delete.
     */
    private void deleteDirectoryRecursion(File file) throws IOException {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectoryRecursion(entry);
                }
            }
        }
        if (!file.delete() && file.exists()) throw new IOException("Failed to delete " + file);
    }

}
