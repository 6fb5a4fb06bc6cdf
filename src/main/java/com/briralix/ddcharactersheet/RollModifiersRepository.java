/*
 * Stores and queries roll modifiers and their tags, each under a player number. Every database
 * call runs in a nested AsyncTask: writes call execute() and return at once, while reads call
 * execute().get(), which blocks the caller until the background work ends. On interruption or
 * failure a read prints the stack trace and falls back to an empty list or false. Player-scoped
 * reads and the delete use MainActivity.currentPlayer as it is at call time, captured in the
 * task's constructor, while inserts and updates use the player number held in the modifier, and
 * tags are looked up by modifier name and player number.
 */
package com.briralix.ddcharactersheet;

import android.app.Application;
import android.os.AsyncTask;

import com.briralix.ddcharactersheet.roll_modifiers_db.RollModifiersDAO;
import com.briralix.ddcharactersheet.roll_modifiers_db.RollModifiersDB;
import com.briralix.ddcharactersheet.roll_modifiers_db.Tag;
import com.briralix.ddcharactersheet.roll_modifiers_db.TagDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

public class RollModifiersRepository implements Serializable {
    private RollModifiersDAO modDao;
    private TagDAO tagDao;

    /**
     * Both DAOs come from the one database object returned for the application, so modifiers and
     * tags are written through the same database.
     */
    RollModifiersRepository(Application application) {
        RollModifiersDB db = RollModifiersDB.getDatabase(application);
        modDao = db.rollDAO();
        tagDao = db.tagDAO();
    }

    //mods functions
    public void insert(RollModifier mod, List<String> tags) {
        // Returns before anything is written; the tags are stored only after the modifier has been
        // inserted and read back, in the task below.
        new insertAsyncTask(modDao, tagDao, tags).execute(mod);
    }
    public void insert(RollModifier mod) {
        // Same as the tagged insert with an empty tag list, so only the modifier row is written.
        new insertAsyncTask(modDao, tagDao).execute(mod);
    }
    public void delete(String name) {
        // Deletes only for the player selected at call time; a modifier with the same name under
        // another player stays.
        new deleteAsyncTask(modDao, MainActivity.currentPlayer).execute(name);
    }

    //updates the roll modifier.  Need to re-set the tags in case they're different
    public void update(RollModifier oldMod, RollModifier newMod, List<String> tags) {
        // Arguments go in as (newMod, oldMod), so the task reads params[0] as the new modifier and
        // params[1] as the old one.
        new updateAsyncTask(modDao, tagDao, tags).execute(newMod, oldMod);
    }
    //for when we need to shift all the player numbers down
    public void shiftPlayerNumbers(int playerInserted, int maxNumPlayers) {
        new shiftPlayerNumberAsyncTask(modDao, tagDao, maxNumPlayers).execute(playerInserted);
    }

    public List<RollModifier> getAllMods() {
        List<RollModifier> hold = new ArrayList<>();
        try {
            // get() blocks this thread until the query finishes; on interruption or failure the
            // empty list made above is returned rather than null.
            hold = new getAllModsAsyncTask(modDao, MainActivity.currentPlayer).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return hold;
    }
    public List<RollModifier> getModsByTag(List<String> tagNames) {
        List<RollModifier> hold = new ArrayList<>();
        try {
            // A null tag list gives an empty result without any DAO call.
            hold = new getModsByTagAsyncTask(modDao, tagDao, MainActivity.currentPlayer).execute(tagNames).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return hold;
    }

    //tag functions
    public List<Tag> getAllUniqueTags() {
        List<Tag> hold = new ArrayList<>();

        try {
            hold = new getAllUniqueTagsAsyncTask(tagDao).execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return hold;
    }
    public List<String> getAllTagNames() {
        List<String> hold = new ArrayList<>();
        try {
            // Names are copied only after get() succeeds, so a failure gives an empty list, never
            // a partial one.
            List<Tag> tags = new getAllUniqueTagsAsyncTask(tagDao).execute().get();
            for (Tag t : tags) {
                hold.add(t.getTag());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return hold;
    }
    public List<Tag> getTagsByModifierName(String name) {
        List<Tag> hold = new ArrayList<>();
        try {
            // Empty when the current player has no modifier by that name.
            hold = new getTagsByNameAsyncTask(modDao, tagDao, MainActivity.currentPlayer).execute(name).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return hold;
    }

    public boolean hasMod(String name) {
        RollModifier possibleHit = null;
        try {
            // A failed or interrupted lookup leaves possibleHit null, so it reports false, the
            // same as a missing modifier.
            possibleHit = new getSpecificModAsyncTask(modDao, MainActivity.currentPlayer).execute(name).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return possibleHit != null;
    }

    public Set<String> getPotentialTags() {
        // A TreeSet keeps the suggestions in case-sensitive String order and drops duplicates, so
        // a stored tag named Healing appears once beside the built-in Healing.
        Set<String> potentialTags = new TreeSet<>();
        List<String> tags = getAllTagNames();
        potentialTags.add("Melee Attack");
        potentialTags.add("Magic Weapon Attack");
        potentialTags.add("Mundane Weapon Attack");
        potentialTags.add("Spell Attack");
        potentialTags.add("Healing");
        potentialTags.add("Grapple");
        potentialTags.add("Artificer Spell");
        potentialTags.add("Cleric Spell");
        potentialTags.add("Druid Spell");
        potentialTags.add("Paladin Spell");
        potentialTags.add("Ranger Spell");
        potentialTags.add("Sorcerer Spell");
        potentialTags.add("Warlock Spell");
        potentialTags.add("Wizard Spell");
        potentialTags.add("Mystic Psionic");
        potentialTags.add("Eldritch Knight Spell");
        potentialTags.add("Arcane Trickster Spell");
        potentialTags.add("Monk Ki Spell");
        potentialTags.addAll(tags);
        return potentialTags;
    }

    /**
     * Writes one modifier and then its tags; only the first argument passed to execute() is used.
     */
    private static class insertAsyncTask extends AsyncTask<RollModifier, Void, Void> {
        private RollModifiersDAO mAsyncModDao;
        private TagDAO mAsyncTagDao;
        private List<String> tags;

        insertAsyncTask(RollModifiersDAO modDao, TagDAO tagDao, List<String> tags) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            this.tags = tags;
        }
        insertAsyncTask(RollModifiersDAO modDao, TagDAO tagDao) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            tags = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(final RollModifier... params) {
            mAsyncModDao.insert(params[0]);
            // Reads the row back by name and player number so each tag is built from the values as
            // stored.
            RollModifier dbVersion = mAsyncModDao.getModifier(params[0].getName(), params[0].getPlayerNumber());
            //run through all the tags and insert them.
            if (tags.size() > 0) {
                for (String s : tags) {
                    // The tags take the player number of the stored mod, as in the update below.
                    Tag tag = new Tag(dbVersion.getPlayerNumber(), dbVersion.getName(), s);
                    mAsyncTagDao.insert(tag);
                }
            }
            return null;
        }
    }

    private static class deleteAsyncTask extends AsyncTask<String, Void, Void> {
        private RollModifiersDAO mAsyncModDao;
        private int player;

        deleteAsyncTask(RollModifiersDAO modDao, int player) {
            mAsyncModDao = modDao;
            this.player = player;
        }

        @Override
        protected Void doInBackground(final String... params) {
            // Only the modifier DAO is called here; this task makes no tag DAO call.
            mAsyncModDao.deleteRoll(params[0], player);
            return null;
        }
    }

    private static class getModsByTagAsyncTask extends AsyncTask<List<String>, Void, List<RollModifier>> {
        private RollModifiersDAO mAsyncModDao;
        private TagDAO mAsyncTagDao;
        int player;

        private List<RollModifier> mods;
        getModsByTagAsyncTask(RollModifiersDAO modDao, TagDAO tagDao, int player) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            this.player = player;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<RollModifier> doInBackground(final List<String>... params) {
            //convert this into a format the DAO can work on.
            if (params[0] == null) {
                return new ArrayList<>();
            }
            // The DAO takes an array, so the list is copied in order; an empty list becomes an
            // empty array.
            String[] ha = new String[params[0].size()];
            for (int i = 0; i < ha.length; i++) {
                ha[i] = params[0].get(i);
            }
            return mAsyncTagDao.getTaggedModifiers(ha, player);
        }
    }

    private static class getAllUniqueTagsAsyncTask extends AsyncTask<Void, Void, List<Tag>> {
        private TagDAO mAsyncTagDao;

        getAllUniqueTagsAsyncTask(TagDAO tagDao) {
            mAsyncTagDao = tagDao;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<Tag> doInBackground(final Void... params) {
            // Takes no player number, so the result is not limited to the current player.
            return mAsyncTagDao.getAllUniqueTags();
        }
    }

    private static class getTagsByNameAsyncTask extends AsyncTask<String, Void, List<Tag>> {
        private RollModifiersDAO mAsyncModDao;
        private TagDAO mAsyncTagDao;
        private int player;

        private List<RollModifier> mods;
        getTagsByNameAsyncTask(RollModifiersDAO modDao, TagDAO tagDao, int player) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            this.player = player;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<Tag> doInBackground(final String... params) {
            // Looks up the modifier first so its tags are fetched with the stored name and player
            // number; no match gives an empty list.
            RollModifier mod = mAsyncModDao.getModifier(params[0], player);
            if (mod != null) {
                return mAsyncTagDao.getTagsByRollMod(mod.getName(), mod.getPlayerNumber());
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Replaces instead of editing in place, so a change of name or player number leaves no row or
     * tags under the old values.
     */
    private static class updateAsyncTask extends AsyncTask<RollModifier, Void, Void> {
        private RollModifiersDAO mAsyncModDao;
        private TagDAO mAsyncTagDao;
        private List<String> tags;

        updateAsyncTask(RollModifiersDAO modDao, TagDAO tagDao, List<String> tags) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            this.tags = tags;
        }

        @Override
        protected Void doInBackground(final RollModifier... params) {
            // Deleting before inserting matters when the name and player are unchanged: in the
            // other order the new row would be removed right after being written.
            mAsyncModDao.deleteRoll(params[1].getName(), params[1].getPlayerNumber());
            mAsyncTagDao.deleteName(params[1].getName(), params[1].getPlayerNumber());
            mAsyncModDao.insert(params[0]);

            if (tags.size() > 0) {
                for (String s : tags) {
                    // Tags are built from the new modifier, so a rename carries every given tag
                    // over to the new name.
                    Tag tag = new Tag(params[0].getPlayerNumber(), params[0].getName(), s);
                    mAsyncTagDao.insert(tag);
                }
            }
            return null;
        }
    }

    private static class getAllModsAsyncTask extends AsyncTask<Void, Void, List<RollModifier>> {
        private RollModifiersDAO mAsyncModDao;
        private List<RollModifier> mods;
        private int player;

        getAllModsAsyncTask(RollModifiersDAO modDao, int player) {
            mAsyncModDao = modDao;
            this.player = player;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<RollModifier> doInBackground(final Void... params) {
            return mAsyncModDao.getAllMods(player);
        }
    }

    private static class getSpecificModAsyncTask extends AsyncTask<String, Void, RollModifier> {
        private RollModifiersDAO mAsyncModDao;
        private int player;

        getSpecificModAsyncTask(RollModifiersDAO modDao, int player) {
            mAsyncModDao = modDao;
            this.player = player;
        }

        @Override
        protected RollModifier doInBackground(final String... params) {
            return mAsyncModDao.getModifier(params[0], player);
        }
    }

    /**
     * Closes the gap at the given player number: each higher slot below maxValue moves down by one
     * and the top slot is then cleared. For example, argument 1 with maxValue 4: slot 1 is
     * replaced by slot 2's modifiers, slot 2 by slot 3's, then slot 3 is deleted, and slot 0 is
     * untouched.
     */
    private static class shiftPlayerNumberAsyncTask extends AsyncTask<Integer, Void, Void> {
        private RollModifiersDAO mAsyncModDao;
        private TagDAO mAsyncTagDao;
        private int maxValue;

        shiftPlayerNumberAsyncTask(RollModifiersDAO modDao, TagDAO tagDao, int maxNumPlayers) {
            mAsyncModDao = modDao;
            mAsyncTagDao = tagDao;
            maxValue = maxNumPlayers;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            // If the argument is maxValue - 1 or more the loop is skipped and only slot maxValue -
            // 1 is cleared after it.
            for (int i = params[0] + 1; i < maxValue; i++) {
                // Slot i is read before slot i - 1 is cleared; on later passes slot i - 1 holds
                // rows that were already copied down on the pass before, so nothing is lost.
                List<RollModifier> toShift = mAsyncModDao.getAllMods(i);

                mAsyncModDao.deleteAllFromPlayer(i - 1);
                // The player number is part of the key, so each row and its tags are inserted under
                // the new number; the old rows go when slot i is cleared.
                for (RollModifier m : toShift) {
                    // Tags are read with the old number i, before setPlayerNumber changes the
                    // modifier.
                    List<Tag> tags = mAsyncTagDao.getTagsByRollMod(m.getName(), i);
                    m.setPlayerNumber(i - 1);
                    mAsyncModDao.insert(m);
                    for (Tag t : tags) {
                        t.setForeignPlayer(i - 1);
                        mAsyncTagDao.insert(t);
                    }
                }
            }

            //now we can delete the highest player number and we're good to go
            mAsyncModDao.deleteAllFromPlayer(maxValue - 1);
            return null;
        }
    }
}
