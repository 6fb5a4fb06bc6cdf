/*
 * Keeps the list of characters in LiveData and mirrors it to characters.json in the app's files
 * directory. The constructor loads the file once on the calling thread and publishes the parsed
 * list, or a one-character default when parsing yields nothing. update publishes a caller's list
 * and queues a background write of it. Every publish goes through updateData first, so the file is
 * rewritten even right after a load.
 */
package com.briralix.ddcharactersheet;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

public class CharacterViewModel extends AndroidViewModel {

    /**
     * Holds the list currently published; loadDataNonAsync treats a non-null value as already
     * loaded.
     */
    private final MutableLiveData<List<Character>> mCharacter = new MutableLiveData<>();

    public CharacterViewModel (Application application) {
        super(application);
        loadDataNonAsync();
    }
    MutableLiveData<List<Character>> getAllChars() {
        return mCharacter;
    }

    /**
     * setValue must run on the main thread. The disk write happens later on a background task and
     * may finish after observers see the new list.
     */
    public void update (List<Character> CharData) {
        updateData(CharData);
        mCharacter.setValue(CharData);
    }

    private void loadDataNonAsync () {
        if (mCharacter.getValue()!=null) return;

        File file = new File(getApplication().getFilesDir(), "characters.json");
        // The buffer is sized from the file's length at this moment; a read failure below is only
        // logged and the buffer is parsed anyway.
        byte[] rawData = new byte[(int) file.length()];

        //read json data from file
        try {
            FileInputStream stream = new FileInputStream(file);
            stream.read(rawData);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonContents = new String(rawData);

        ObjectMapper mapper = new ObjectMapper();


        List<Character> jsonListPlayers;
        try {
            // The TypeReference keeps the element type, so Jackson builds Character objects rather
            // than maps.
            jsonListPlayers = mapper.readValue(jsonContents, new TypeReference<List<Character>>(){});
        } catch (IOException ie) {
            ie.printStackTrace();
            // A read or parse failure reported as IOException falls through to the one-character
            // default below.
            jsonListPlayers = null;
        } catch (RuntimeException | Error re) {
            //Still store a default character before passing the failure on
            List<Character> defaultPlayers = new ArrayList<>();
            defaultPlayers.add(new Character());
            updateData(defaultPlayers);
            mCharacter.setValue(defaultPlayers);
            // The exception still leaves the constructor, but only after the default list is
            // published and queued for writing.
            throw re;
        }

        //Prevents most null Errors
        if (jsonListPlayers == null) {
            jsonListPlayers = new ArrayList<>();
            jsonListPlayers.add(new Character());
            updateData(jsonListPlayers);
            mCharacter.setValue(jsonListPlayers);
            return;
        }

        updateData(jsonListPlayers);
        mCharacter.setValue(jsonListPlayers);
    }

    private void updateData (List<Character> CharData) {
        // Serializes the captured CharData on an AsyncTask thread and locks the file for the
        // write. Finally blocks release the lock and close the stream. Each failure is only logged
        // or ignored, so callers never learn whether the save succeeded.
        new AsyncTask<List<Character>, Void, Void> () {
            @Override
            protected Void doInBackground(List<Character>... lists) {
                final File file = new File(getApplication().getFilesDir(), "characters.json");
                ObjectMapper mapper = new ObjectMapper();

                try {
                    try {
                        String jsonContents = mapper.writeValueAsString(CharData);
                        Log.v("jsonContents", jsonContents);

                        try {
                            FileOutputStream stream = new FileOutputStream(file);
                            try {
                                FileLock lock = stream.getChannel().lock();
                                try {
                                    stream.write(jsonContents.getBytes());
                                    stream.flush();
                                } finally {
                                    lock.release();
                                }
                            } finally {
                                stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (JsonProcessingException e) {
                        Log.v("jsonError", e.getMessage());
                    }
                } catch (Throwable t) {
                    //Any other failure while saving is ignored
                }
                return null;
            }
        }.execute();


    }

}
