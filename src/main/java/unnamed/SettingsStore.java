package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
*
* A simple key-value store capable of saving and retrieving Strings and
* persisting it in a single recordstore.
* 
*
*/
public class SettingsStore {
    
    /**
     * Name of the SettingsStores recordstore
     */
    private String storeName;

    /**
     * The SettingsStore's values
     */
    private Hashtable values;

    /**
     * Constructor
     * @param recordstoreName the name of the apps Settings recordstore
     */
    public SettingsStore(String recordstoreName) throws RecordStoreException {
        this.storeName = recordstoreName;
        values = new Hashtable();
        load();
    }

    /**
     * Retrieve a value
     * @param key the key of the value to be get
     * @return the value for the given key or null if the key does not exist
     */
    public String get(String key) {
        return (String) values.get(key);
    }

    
   
    
    /**
     * Returns the live table, so changes made through it are saved by save().
     */
    public Hashtable getAll(){
    	return values;
    }
    
    /**
     * Put a new value
     * @param key key of the value to put
     * @param value value to put
     */
    public void put(String key, String value) {
        // A null value is stored as "", since Hashtable rejects nulls; get then returns "" rather
        // than null.
        if(null == value) {
            value = "";
        }
        values.put(key, value);
    }

    /**
     * Put a new value and save it immediately
     * @param key key of the value to put
     * @param value value to put
     */
    public void putAndSave(String key, String value) throws RecordStoreException {
        // Reloads first so entries saved elsewhere are kept. The load overwrites unsaved in-memory
        // values for keys that are already stored.
        load();
        put(key, value);
        save();
    }

    /**
     * Convenience method to retrieve some value after re-loading the SettingsStore from it's persistent store
     * @param key value to retrieve
     * @return value retrieved
     */
    public String getFresh(String key) throws RecordStoreException {
        load();
        return get(key);
    }

    /**
     * Load the SettingsStore from it's persistent store
     */
    private void load() throws RecordStoreException {

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            // true creates the record store when it does not exist yet.
            rs = RecordStore.openRecordStore(storeName, true);
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                byte data[] = re.nextRecord();
                // Encoded and decoded with the platform default charset in both directions.
                String kvStr = new String(data);
                String separator = "|";
                // Splits at the first '|', so keys must not contain '|' while values may. A record
                // without '|' makes substring throw.
                int idx = kvStr.indexOf(separator.charAt(0));
                put(kvStr.substring(0, idx), kvStr.substring(idx + 1));
            }
        } finally {
            if(null != re) {
                re.destroy();
            }
            if(null != rs) {
                rs.closeRecordStore();
            }
        }
    }

    /**
     * Save the SettingsStore to it's persistent store
     */
    public void save() throws RecordStoreException {
        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            
            re = rs.enumerateRecords(null, null, false);
			
			while (re.hasNextElement()){
			
				// Every old record is deleted before rewriting. An exception later leaves the
				// store partly written.
				rs.deleteRecord(re.nextRecordId());
			
			}

            Enumeration keys = values.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = get(key);
                String separator = "|";
                StringBuffer sb = new StringBuffer();
                sb.append(key);
                sb.append(separator);
                sb.append(value);
                byte data[] = sb.toString().getBytes();
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            if(null != re) {
                re.destroy();
            }
            if(null != rs) {
                rs.closeRecordStore();
            }
        }
	}
    
}
