/*
 * Keeps an undo and redo history of the shape list as a chain of snapshot files in the app cache
 * directory. Each snapshot is named by a UUID in m_listUuid, and m_currendIndex points at the one
 * that matches m_listShapes. pushState saves the current shapes as a new snapshot after dropping
 * any redo entries. undo and redo move the index and reload that snapshot into the shared
 * m_listShapes, and every change notifies observers. setContext must come first so the cache path
 * is known, and setBaseState should store the starting snapshot before any pushState so that entry
 * 0 is the base.
 */
package com.lanreno.shape;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

public class UndoManager extends Observable {
    private static final String UNDO_TAG = "UndoManage_TAG";
    private static UndoManager  g_undoManage = null;
	private Context m_context;
	private int m_currendIndex = 0;
	private String m_cacheDir = "";
	private String m_strPath = "";
	private List<UUID> m_listUuid;
    public List<Shape> m_listShapes;

    public static UndoManager getInstance() {
        // clear sets the instance back to null, so the next call builds a fresh manager.
        if(g_undoManage == null) {
            synchronized(UndoManager.class) {
                if(g_undoManage == null) {
                    g_undoManage = new UndoManager();
                }
            }
        }
        return g_undoManage;
    }

    public UndoManager() {
		m_listUuid = new ArrayList<UUID>();
    	m_listShapes = new ArrayList<Shape>();
    }

    public void setContext(Context context){
    	m_context = context;
		m_cacheDir = m_context.getCacheDir().toString() + "/";
    }

    public boolean canUndo() {
        if(m_currendIndex > 0){
        	return true;
        } else {
        	return false;
        }
    }

    public boolean canRedo() {
        // Redo needs at least one snapshot after the current index.
        if(m_listUuid.size() > 1 && m_currendIndex < m_listUuid.size() -1) {
        	return true;
        } else {
        	return false;
        }
    }

    public boolean undo() {
    	if(canUndo()){
    		m_currendIndex --;
    		// loadFromFile refills m_listShapes in place, so any holder of that list sees the
    		// restored shapes.
    		loadFromFile(m_cacheDir + m_listUuid.get(m_currendIndex).toString() + ".dat");
        	setChanged();
        	notifyObservers();
    		return true;
    	} else {
    		return false;
    	}
    }

    public boolean redo() {
    	if(canRedo()){
    		m_currendIndex ++;
    		loadFromFile(m_cacheDir + m_listUuid.get(m_currendIndex).toString() + ".dat");
        	setChanged();
        	notifyObservers();
    		return true;
    	} else {
    		return false;
    	}
    }

    public void pushState() {
    	// Redo entries after the index are dropped first. For example, with 5 entries and the
    	// index at 1, entry 2 is removed three times, leaving entries 0 and 1 before the new one
    	// is appended. Their files stay on disk until clear.
    	int listSize = m_listUuid.size() - 1;
    	if(m_currendIndex < listSize) {
    		//remove redo datas
			for(int k = 1; k <= listSize - m_currendIndex; k++) {
				m_listUuid.remove(m_currendIndex+1);
			}
    	}

		UUID uuid = UUID.randomUUID();
		m_listUuid.add(uuid);

    	m_currendIndex ++;
    	saveToFile(m_cacheDir + "/" + uuid.toString() + ".dat");
        setChanged();
        notifyObservers();
    }

	@SuppressWarnings("unchecked")
	private void saveToFile(String strPath) {
		try {
			FileOutputStream fos = new FileOutputStream(strPath);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for(Shape shape : m_listShapes){
				// measure labels are not saved
				if(!(shape instanceof com.lanreno.measure.MeasureLabel)) {
					// The cast requires every shape's toRecord to return a HashMap.
					HashMap<String, Object> record = (HashMap<String, Object>)shape.toRecord();
					list.add(record);
				}
			}
			os.writeObject(list);
			
			os.flush();
			os.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadFromFile(String strPath) {
		
		try{
			FileInputStream fis = new FileInputStream(strPath);
			ObjectInputStream is = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only primitives and classes under java.lang, java.util or com.lanreno may be
					// deserialized. Any other class in the stream aborts the load.
					if (!isRecordClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in shape record");
					}
					return super.resolveClass(desc);
				}
			};
			List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)is.readObject();
			// The current shapes are discarded before the snapshot is rebuilt.
			m_listShapes.clear();
			for(HashMap<String, Object> record : list){
				try {
					// The class is looked up without being initialised. An unknown name throws
					// ClassNotFoundException, which the inner catches don't handle, so the outer
					// handler ends the load with only the shapes read so far.
					Class<?> cls = Class.forName((String) record.get("type"), false, Shape.class.getClassLoader());
					if (!Shape.class.isAssignableFrom(cls)) {
						continue;
					}
					// Every saved shape type needs a public constructor that takes a Context.
					Shape shape = (Shape) cls.getConstructor(Context.class).newInstance(m_context);
					shape.fromRecord(record);
					m_listShapes.add(shape);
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
			
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Observers are notified even when the load failed.
		setChanged();
		notifyObservers();
		
	}

	private static boolean isRecordClass(String name) {
		// Array descriptors are unwrapped first: "[F" reduces to "F", a primitive, and is
		// accepted, while "[Ljava.lang.Float;" reduces to "java.lang.Float".
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("com.lanreno.");
	}

	public void setPath(String path){
		m_strPath = path;
	}

	public void setBaseState(String path){
		// The loaded shapes are saved again as a new snapshot, and the index is left unchanged.
		loadFromFile(path);

		UUID uuid = UUID.randomUUID();
		m_listUuid.add(uuid);
		saveToFile(m_cacheDir + uuid.toString() + ".dat");
	}

    public void clear() {
		// Every file directly in the cache directory is deleted, not only snapshots.
		clearDirectory(m_context.getCacheDir());
		m_listUuid.clear();
		m_listShapes.clear();
		m_currendIndex = 0;
		g_undoManage = null;
    }

	private static void clearDirectory(File dir)
	{
		if (dir == null || !dir.exists() || !dir.isDirectory())
		{
			return;
		}

		// Only direct entries are removed; a subdirectory that is not empty stays, because
		// File.delete fails on it.
		for (File file : dir.listFiles())
		{
			file.delete();
		}
	}
}
