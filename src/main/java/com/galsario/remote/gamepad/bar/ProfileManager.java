/*
 * Lists gamepad profiles from two sources, XML files bundled under the assets "profiles" folder
 * and files saved in a private app directory, and reads and writes them through an XmlMapper. Each
 * source is scanned once into a cached list of Item handles, and each Item parses its profile
 * lazily through load and keeps the result. store writes a profile into the private directory,
 * drops the item's cached data, notifies the item's observers and rescans external titles for the
 * highest "ProfileN" number, which getDefaultProfileName uses to suggest the next name.
 * getExternal must run before store or delete, since both use the external list it creates.
 */
package com.galsario.remote.gamepad.bar;

import android.content.Context;
import android.content.res.AssetManager;

import com.galsario.remote.gamepad.profile.dao.ProfileInfo;
import com.galsario.remote.gamepad.profile.simplexml.ProfileInfoImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileManager {
    private static final String TAG = "Gamepad";
    private static final boolean DEBUG = false;

    private final File          mProfileDir;
    private final AssetManager  mAssets;

    private XmlMapper  mMapper = new SimpleXMLMapperImpl();

    private static final String BUILTIN_ROOT = "profiles";

    public ProfileManager(Context context) {
        // getDir creates the directory if missing.
        this.mProfileDir = context.getDir(BUILTIN_ROOT, Context.MODE_PRIVATE);
        this.mAssets = context.getAssets();
    }

    public static class Item extends Observable {
        public final boolean isBuiltin;
        public final String mFileName;
        public final String mUniqueName;
        public final long mId;

        public int mIndex;

        protected ProfileInfo mInstance;
        private final ProfileManager mManager;

        protected Item(String filename, boolean builtin, ProfileManager mgr) {
            this.mFileName = filename;
            this.isBuiltin = builtin;
            // The name joins source and file name, so a builtin and an external file with the same
            // name get different ids, while the same file always yields the same id because
            // String.hashCode depends only on the characters.
            this.mUniqueName = "Profile { isBuiltin: " + isBuiltin + ", mFileName: '" + mFileName + "'}";
            this.mId = mUniqueName.hashCode();
            this.mManager = mgr;
        }

        public ProfileInfo getData() {
            // load returns null when a file cannot be opened, and null is not cached, so the next
            // call tries the file again.
            if (mInstance == null) {
                mInstance = mManager.load(this);
            }
            return mInstance;
        }

        public void invalidate() {
            // invalidate the parsed profile data
            mInstance = null;
            // setChanged is required before notifyObservers, otherwise Observable delivers
            // nothing.
            setChanged();
            notifyObservers(null);
        }
    }

    private ArrayList<Item> mBuiltinList;
    private ArrayList<Item> mExternalList;

    /**
     * Matches only at the start of a title, so "Profile12 copy" gives 12 and "My Profile3" gives
     * nothing.
     */
    private final Pattern mProfileNameTemplate = Pattern.compile("^Profile([0-9]+)");
    private int mProfileNameTemplateIndex = 0;

    /**
     * @return
     *     on success the number of builtin profiles, or -1 on failure
     */
    public int getBuiltins(Collection<Item> store) {
        // Assets are listed only on the first call, and later calls just copy the cached items
        // into store. -1 can only come from that first listing.
        if (mBuiltinList == null) {
            mBuiltinList = new ArrayList<Item>();

            String[] list;
            try {
                list = mAssets.list(BUILTIN_ROOT);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }

            for (String name: list) {
                // Builtin items keep the full asset path, which load passes straight to
                // AssetManager.open, while external items keep a bare name resolved against
                // mProfileDir.
                String path = BUILTIN_ROOT + "/" + name;
                mBuiltinList.add(new Item(path, true, this));
            }
        }

        for (Item item: mBuiltinList) {
            store.add(item);
        }

        return mBuiltinList.size();
    }

    public int getExternal(Collection<Item> store) {
        if (mExternalList == null) {
            mExternalList = new ArrayList<Item>();

            for (File file: mProfileDir.listFiles()) {
                if (! file.isDirectory()) {
                    Item item = new Item(file.getName(), false, ProfileManager.this);

                    // only keep files that can be loaded as a profile
                    ProfileInfo profile = item.getData();
                    if (profile != null) {
                        mExternalList.add(item);
                    }
                }
            }

            refreshProfileNameTemplateIndex();
        }

        store.addAll(mExternalList);

        return mExternalList.size();
    }

    private void refreshProfileNameTemplateIndex() {
        mProfileNameTemplateIndex = 0;

        for (Item item: mExternalList) {
            // With titles "Profile3", "Profile10" and "Work" the index ends at 10, so the default
            // name becomes "Profile11". The catch skips digit runs too long for an int.
            final Matcher m = mProfileNameTemplate.matcher(item.getData().getTitle());
            if (m.find()) {
                try {
                    mProfileNameTemplateIndex = Math.max(mProfileNameTemplateIndex, Integer.parseInt(m.group(1)));
                } catch (Exception e) {
                }
            }
        }
    }

    protected ProfileInfo load(Item item) {
        InputStream in = null;

        if (item.isBuiltin) {
            try {
                in = mAssets.open(item.mFileName);
            } catch (IOException e) {
                return null;
            }
        } else {
            try {
                in = new FileInputStream(new File(mProfileDir, item.mFileName));
            } catch (IOException e) {
                return null;
            }
        }

        // The stream is closed after parsing. A close failure is ignored because the profile has
        // already been read.
        ProfileInfo profile = mMapper.unmarshal(in);
        try {
            in.close();
        } catch (IOException e) {
        }
        return profile;
    }

    public Item add(ProfileInfo profile) {
        // The title is used as is, followed by the current time in milliseconds, so two profiles
        // with the same title get different files.
        String filename = chooseFileName(profile.getTitle());
        final Item item = new Item(filename, false, this);
        return store(item, profile);
    }

    /**
     * Requires getExternal to have run first so mExternalList exists. If marshalling or closing
     * fails, the partial file is deleted and null is returned. On success the cached data is
     * dropped and the item is appended to the list unless it is already there.
     */
    public Item store(Item item, ProfileInfo profile) {
        final File profileFile = new File(mProfileDir, item.mFileName);
        FileOutputStream out;
        try {
            // FileOutputStream truncates an existing file, so storing an existing item overwrites
            // its file.
            out = new FileOutputStream(profileFile);
        } catch (FileNotFoundException e) {
            return null;
        }

        boolean succ = mMapper.marshal(new ProfileInfoImpl(profile), out);
        try {
            out.close();
        } catch (IOException e) {
            succ = false;
        }

        if (! succ) {
            profileFile.delete();
            return null;
        } else {
            item.invalidate();
            // Item does not override equals, so only the same Item instance counts as already
            // present.
            if (!mExternalList.contains(item)) {
                mExternalList.add(item);
            }
            externalProfileListChanged();

            return item;
        }
    }

    public void delete(Item item) {
        if (item.isBuiltin) {
            // Only external items can be deleted. The result of File.delete is not checked, and
            // the item leaves the list either way.
            throw new IllegalArgumentException("cannot delete builtin profilre");
        }

        final File f = new File(mProfileDir, item.mFileName);
        f.delete();
        mExternalList.remove(item);
        externalProfileListChanged();
    }

    private void externalProfileListChanged() {
        refreshProfileNameTemplateIndex();
    }

    private String chooseFileName(String title) {
        return title + "_" + System.currentTimeMillis() + ".xml";
    }

    public String getDefaultProfileName() {
        // With no matching titles the index is 0, giving "Profile1".
        return String.format("Profile%d", mProfileNameTemplateIndex + 1);
    }

    public interface XmlMapper {
        ProfileInfo unmarshal(InputStream in);
        boolean marshal(ProfileInfo data, OutputStream out);
    }
}
