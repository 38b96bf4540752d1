/*
 * Keeps undo and redo history for the shape list as snapshot files in the app cache directory,
 * each named by a random UUID. m_listUuid holds the snapshots in order and m_currendIndex points
 * at the current one. pushState drops any redo entries and writes a new snapshot, while undo and
 * redo step the index and reload m_listShapes from the chosen file. The first two shapes are never
 * saved or replaced. init must run first, since it sets the cache directory and the Context used
 * to rebuild shapes, and it writes snapshot 0.
 */
package com.lanreno.overlay2;

import android.content.Context;

import com.lanreno.overlay2.measure.MeasureShape;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

public class UndoManager extends Observable {

    private static final String UNDO_TAG = "UndoManage_TAG";

    private HistoryListener m_overlayHistory = null;

    /**
     * Callers edit this list directly and then call pushState; entries 0 and 1 must exist before
     * any snapshot is reloaded.
     */
    public List<ShapeBase> m_listShapes;

    private int m_currendIndex = 0;
    private String m_cacheDir = "";
    private String m_strPath = "";

    private List<UUID> m_listUuid;
    private Context m_context;

    public interface HistoryListener {
        public void onBeforeChange();
    }

    public UndoManager() {
        super();
        m_listUuid = new ArrayList<UUID>();
        m_listShapes = new ArrayList<ShapeBase>();
    }

    public void init(Context context) {
        m_context = context;
        m_cacheDir = m_context.getCacheDir().toString();
        m_cacheDir += "/";

        // save the current state for undo mechanism
        saveInitialState();
    }

    public boolean canUndo() {
        return m_currendIndex > 0;
    }

    public boolean canRedo() {
        // With three snapshots and index 1 redo is possible; at index 2, or with a single
        // snapshot, it is not.
        return m_listUuid.size() > 1 && m_currendIndex < m_listUuid.size() - 1;
    }

    public boolean undo() {
        if (canUndo()) {
            // The index moves before the read so the earlier snapshot is loaded. readShapes also
            // notifies, so observers hear undo and redo twice.
            m_currendIndex--;
            UUID uuid = m_listUuid.get(m_currendIndex);
            String filename = uuid.toString();
            readShapes(m_cacheDir + filename + ".dat");

            notifyChanged();

            return true;
        }

        return false;
    }

    public boolean redo() {
        if (canRedo()) {
            m_currendIndex++;
            UUID uuid = m_listUuid.get(m_currendIndex);
            String filename = uuid.toString();
            readShapes(m_cacheDir + filename + ".dat");

            notifyChanged();

            return true;
        }

        return false;
    }

    public void pushState() {
        if (m_overlayHistory != null) {
            // notify listener before saving state
            m_overlayHistory.onBeforeChange();
        }

        // get difference between the last index and the current undo index
        int stackDiffCount = m_listUuid.size() - 1 - m_currendIndex;
        // drop the redo entries after the current index
        if (stackDiffCount > 0) {
            // Removing at the same position each time drops the whole tail: four snapshots at
            // index 1 give a diff of 2, leaving indices 0 and 1. Only UUIDs are removed; this
            // method deletes no files.
            for (int i = 1; i <= stackDiffCount; i++) {
                m_listUuid.remove(m_currendIndex + 1);
            }
        }

        UUID uuid = UUID.randomUUID();
        m_listUuid.add(uuid);
        String filename = uuid.toString();
        writeShapes(m_cacheDir + "/" + filename + ".dat");

        // This moves the index onto the new last entry, so with three snapshots 1 becomes 2.
        m_currendIndex++;

        notifyChanged();
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    private void writeShapes(String fileName) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);

            ObjectOutputStream oos = new ObjectOutputStream(fos);

            List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
            // Skips entries 0 and 1 and every MeasureShape, since readShapes appends each shape's
            // measure shape itself. Records go through Java serialization, so their values must be
            // Serializable. A failure is only printed.
            for (int i = 2; i < m_listShapes.size(); i++) {
                ShapeBase shape = m_listShapes.get(i);
                if (!(shape instanceof MeasureShape)) {
                    HashMap<String, Object> hsMap = (HashMap<String, Object>) shape.toRecord();
                    listMap.add(hsMap);
                }
            }
            oos.writeObject(listMap);
            oos.flush();
            oos.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void readShapes(String fileName) {
        try {
            FileInputStream fis = new FileInputStream(fileName);

            ObjectInputStream ois = new ObjectInputStream(fis);

            // The whole list is read before m_listShapes is touched, so a file that cannot be
            // opened or read leaves the current shapes unchanged.
            List<HashMap<String, Object>> listMap = (List<HashMap<String, Object>>) ois.readObject();

            // keep the first two shapes, replace the rest
            ShapeBase axisShape = m_listShapes.get(0);
            ShapeBase scaleShape = m_listShapes.get(1);
            m_listShapes.clear();
            m_listShapes.add(axisShape);
            m_listShapes.add(scaleShape);

            for (HashMap<String, Object> hsMap : listMap) {
                try {
                    String strType = (String) hsMap.get("type");
                    if (strType == null) {
                        continue;
                    }
                    // Each shape is rebuilt by reflection from its class name, through its public
                    // constructor that takes a Context, or else its no-argument one.
                    Class clazz = Class.forName(strType);
                    Object o;
                    try {
                        Constructor constructor = clazz.getConstructor(Context.class);
                        o = constructor.newInstance(m_context);
                    } catch (NoSuchMethodException e) {
                        o = clazz.getConstructor().newInstance();
                    }
                    ShapeBase shape = (ShapeBase) o;
                    shape.fromRecord(hsMap);

                    m_listShapes.add(shape);
                    // Appended right after its owner, matching the order of the list before it was
                    // saved.
                    if (shape.getMeasureShape() != null) {
                        m_listShapes.add(shape.getMeasureShape());
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        notifyChanged();
    }

    /**
     * Adds a snapshot without moving m_currendIndex; with an empty shape list, it stores an empty
     * list.
     */
    public void saveInitialState() {
        UUID uuid = UUID.randomUUID();
        m_listUuid.add(uuid);
        String filename = uuid.toString();
        writeShapes(m_cacheDir + filename + ".dat");
    }

    public List<ShapeBase> getShapes() {
        return m_listShapes;
    }
}
