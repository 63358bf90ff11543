/*
 * A form that lists Choice entries in order of their index, restores or clears cached text values
 * from the shared parameter table of M2Active, and writes its field values back to that table
 * under keys of the form "formId-name". obtain either builds a new form or takes the one cached
 * instance stored by setCachedInstance, reconfigures and clears it, and starts a MixFormBuilder
 * thread on every call. Key events the base form does not consume go to the host scene unless the
 * form is disposed. dispose marks the form disposed under its lock, saves field values through
 * fillParams, clears label images and drops the host. validateAndCollect saves values only after
 * every query field has one; buildQueryString joins their query strings with "&".
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MixForm extends BaseForm implements DataViewHost
{

    /**
     * Null until setItems runs; after that it is sorted ascending by each Choice's index.
     */
    private Choice[] items;
    private MixScene host;
    /**
     * Written in dispose and read in the key handlers under the form's lock, so a key handled
     * after dispose is not passed to the host.
     */
    private boolean  disposed = false;
    /**
     * Prefix of every key this form reads from or writes to the shared parameter table.
     */
    private String   formId;
    private String   missingMessage;
    /**
     * When true, setItems removes cached text values instead of restoring them.
     */
    private boolean  resetOnSave;
    
    /**
     * Cached form instance, reused by the next call to obtain.
     */
    private static MixForm cachedInstance = null;
    
    public MixForm(MixScene host, Style2 s, String title, String id, String missingMessage, boolean reset, boolean hideBanner){
        super(title,s);
        banner  = new BannerView(true);
        // The banner shows unless hideBanner is set.
        this.banner.setBannerVisible(!hideBanner);
        this.host = host;
        this.formId = id;
        this.missingMessage = missingMessage;
        this.resetOnSave = reset;
        Debug.logDebug(id);
    }
    
    /**
     * Resolves the style by name and falls back to "mixformstyle" when the name is null or not
     * registered; s can still be null if that fallback is missing too. A reused instance gets the
     * new host, style, title, id, message and flags, and is cleared before it is returned.
     */
    public static MixForm obtain(final String style,
                                 final MixScene host, 
                                 final String title, 
                                 final String id, 
                                 final String missingMessage, 
                                 final boolean reset, 
                                 final boolean hideBanner){
        
        Style2 s = null;
        if(null != style){
            s = StyleRegistry.getStyle(style);
        }
        if(null == s){
            if(null != style){
                Logger.log("error", "com.jallador.m2active.MixForm", 69, "Style "+style, " doesn't exist, falling back to default");
            }
                
            s = StyleRegistry.getStyle("mixformstyle");
            if(null==s){
                Logger.log("error", "com.jallador.m2active.MixForm", 74, "MixFormStyle not found!!");
            }
        }
       
        MixForm f = null;
        if(cachedInstance == null){
            f = new MixForm(host,s,title,id,missingMessage, reset, hideBanner);
        }else{
            cachedInstance.host = host;
            cachedInstance.applyStyle(s);
            cachedInstance.setTitle(title);
            cachedInstance.formId = id;
            cachedInstance.missingMessage = missingMessage;
            cachedInstance.resetOnSave = reset;
            cachedInstance.banner.setBannerVisible(!hideBanner);
            cachedInstance.clearForm();
            f =  cachedInstance;
            // Taking the instance empties the cache, so the next call builds a new form unless
            // setCachedInstance stores one again.
            cachedInstance = null;
        }
        
        // Started with a null argument on every call, whether the form was built or reused.
        new Thread(new MixFormBuilder(null)).start();
        
        return f;
        
    }
    
    

    /**
     * A data view on the form is the filter of the form's filter-controller editors.
     */
    public void attach(PagedDataView view) {
        // The null check lets attach and detach run before setItems has created the array.
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].owner instanceof RichTextEditor) {
                ((RichTextEditor) items[i].owner).setFilter(view);
            }
        }
    }

    public void selectionChanged(int index) {
    }

    public void detach() {
        // Passes a null filter to each RichTextEditor owner.
        attach(null);
    }

    /**
     * Stops thumbnail items and saves persistent items, last item first.
     */
    public void stopItems(){
        // Runs from the last item to the first. An owner that is both a ThumbListItem and a
        // PersistentChoiceItem is stopped and then saved.
        for(int i = this.items.length -1; i >= 0; i--){
            Choice item = this.items[i];
            if(item.owner instanceof ThumbListItem){
                ((ThumbListItem)item.owner).stop();
            }
            if(item.owner instanceof PersistentChoiceItem){
                ((PersistentChoiceItem)item.owner).saveAll();
            }
        }
    }
            
    public void paint(Graphics g){
        // After dispose nothing is painted, not even the base form.
        if(!disposed){
            super.paint(g);
            // Drawn after the base paint, so the debug text sits on top of the form.
            Debug.drawDebugText(this.formId, g, getWidth(), getHeight());
        }
    }

    public void setItems(Vector items)
    {
        this.items = new Choice[items.size()];

        for (int x = 0; x < items.size(); x++)
        {
            Choice choice = (Choice)items.elementAt(x);
            this.items[x] = choice;
        }

        // bubble sort  
        
        for (int i = items.size() - 1; i > 0; i--) 
        {
            for (int j = 0; j < i; j++) 
            {
                if (this.items[j + 1].index < this.items[j].index) 
                {
                    Choice tmp  = this.items[j + 1];
                    this.items[j + 1] = this.items[j];
                    this.items[j] = tmp;
                }
            }
        }
        for (int x = 0; x < this.items.length; x++)
        {

            Choice choice = this.items[x];
            // The host updates each choice before its owner is added to the form.
            host.updateItem(choice);

            // The key is formId, a dash and the field name; for example, id "login" and name
            // "user" give "login-user". With reset the cached value is dropped; otherwise it is
            // restored only when the field has no placeholder.
            if (choice.owner instanceof EditField)
            {
                Hashtable params = M2Active.getInstance().parameters;
                String key = formId + "-" + ((EditField)choice.owner).getName();
                if(this.resetOnSave){
                    params.remove(key);
                }else{
                    String cachedValue = (String)params.get(key);
                    if(cachedValue != null){
                        if(((EditField)choice.owner).getPlaceholder()==null){
                            ((EditField)choice.owner).setValue(cachedValue);
                        }
                    }
                }
            }

            // Same keying as EditField, but the cached value is restored only when the area's
            // current text, read through toString, is empty.
            if (choice.owner instanceof TextArea)
            {
                Hashtable params = M2Active.getInstance().parameters;
                String key = formId + "-" + ((TextArea)choice.owner).getName();
                if(this.resetOnSave){
                    params.remove(key);
                }else{
                    String cachedValue = (String)params.get(key);
                    ((TextArea)choice.owner).toString();
                    if(cachedValue != null && ((TextArea)choice.owner).toString().equals("")){
                        ((TextArea)choice.owner).setValue(cachedValue);
                    }
                }
            }
            // Persistent items report to the host scene.
            if(choice.owner instanceof PersistentChoiceItem){
                choice.owner.setListener(host);
            }
            if(choice.owner instanceof BluetoothScanItem){
                ((BluetoothScanItem)choice.owner).setHost(host.lastContainer);
            }
            
            // Owners are added in sorted order, so their positions on the form follow the index
            // order.
            this.addItem(choice.owner);

        }
    }

    public void dispose()
    {
        // Set under the same lock the key handlers take before they read it.
        synchronized(this){
            this.disposed = true;
        }
        Hashtable params = M2Active.getInstance().parameters;
        
        // Values are saved before label images are cleared and the host is released. A later
        // setItems with the same formId can then restore text fields from these keys, unless reset
        // is set.
        fillParams(params);
        for (int x = 0; x < this.items.length; x++)
        {

            Choice choice = this.items[x];
            if (choice.owner instanceof LabelItem) {
                ((LabelItem)choice.owner).setImage((Image)null);
            }
        }
        
        
        // Release the reference to the host
        this.host = null;
        
        // Called last, after values have been saved and the host reference dropped.
        this.releaseResources();
    }

    protected boolean handleKeyRepeated(int keyCode, int mask)
    {
        boolean consumed = false;
        // The base form gets the first chance; the host sees the key only when the base form
        // returns false.
        if (!super.handleKeyRepeated(keyCode,mask))
        {
            synchronized (this)
            {	
                if(!this.disposed){
                    consumed = host.handleKey(keyCode,mask);
                }
            }
        }
        else
        {
            consumed = true;
        }
        return consumed;
    }
    
    protected boolean handleKeyReleased(int keyCode, int mask)
    {
        boolean consumed = false;
        // Same order as for repeated keys: base form first, then the host if the form is not
        // disposed.
        consumed = super.handleKeyReleased(keyCode,mask);
        if (!consumed)
        {
            synchronized (this)
            {	
                if(!this.disposed){
                    consumed = host.handleKey(keyCode,mask);
                }
            }
        }
        else
        {
            consumed = true;
        }

        return consumed;
    }
    
    /**
     * Each item identical to old is swapped for update's owner after the host updates it. Every
     * MapField that is not old gets replaceChild, so a child inside it can be swapped too. The
     * form is refreshed once after the loop.
     */
    public void updateItem(Choice update,FormItem old){
        for(int i=0; i<this.getItemCount();i++){
            if(this.getItem(i)==old){
                host.updateItem(update);
                this.replaceItem(i,update.owner);
            }else{
                // Every MapField is told about the update
                if(this.getItem(i) instanceof MapField){
                    ((MapField)this.getItem(i)).replaceChild(this.host,update,old);
                }
            }
        }
        SceneCanvas.refresh(this);
    }

    
    /**
     * Joins the query string of each QueryField in form order. For example, "a=1" and "b=2" give
     * "a=1&b=2". A single null makes the whole result null, and a form with no query fields gives
     * "".
     */
    public String buildQueryString(){
        String query = "";
        for(int i=0;i<this.getItemCount();i++){
            if(this.getItem(i) instanceof QueryField){
                String q = ((QueryField)this.getItem(i)).toQueryString();
                if(q == null){
                    return null;
                }
                if(!query.equals(""))
                {
                    query+="&";
                }
                query += q;
            }
        }
        return query;
    }
    
    /**
     * Returns missingMessage at the first query field without a value, leaving params untouched.
     * Otherwise it fills params and returns null, which means success.
     */
    public String validateAndCollect(Hashtable params){
        // validate
        for(int i=0;i<this.getItemCount();i++){
            if(this.getItem(i) instanceof QueryField){
                if (this.getItem(i) instanceof MapField) {
                    /*
                     * MapField values are String arrays; the first entry
                     * must be set
                     */
                    Hashtable values = ((MapField) getItem(i)).collectParams();
                    if (values != null) {
                        Enumeration keys = values.keys();
                        while (keys.hasMoreElements()) {
                            String k = (String) keys.nextElement();
                            String[] valueSet = (String[]) values.get(k);
                            // Only the first entry of each value array is checked.
                            if (valueSet[0] == null) {
                                return this.missingMessage;
                            }
                        }
                    }
                } else {
                    /*
                     * It is a generic QueryField, so we validate a single String
                     */
                    if (((QueryField) getItem(i)).getValue() == null) {
                        return this.missingMessage;
                    }
                }
            }
        }
        
        this.fillParams(params);
        return null;
    }
    
    /**
     * Existing entries with the same keys are overwritten by put. Items that are neither
     * QueryField nor BinaryItem are skipped.
     */
    private void fillParams(Hashtable params){
        for(int i=0;i<this.getItemCount();i++){
            //collect
            if (this.getItem(i) instanceof QueryField) {
                if (this.getItem(i) instanceof MapField) {
                    /*
                     * MapField values are String arrays; the first entry
                     * is stored
                     */
                    Hashtable values = ((MapField) getItem(i)).collectParams();
                    if (values != null) {
                        Enumeration keys = values.keys();
                        while (keys.hasMoreElements()) {
                            String k = (String) keys.nextElement();
                            String[] valueSet = (String[]) values.get(k);
                            // Entries with a null key or a null first value are skipped rather
                            // than stored.
                            if(k != null && valueSet[0]!=null){
                                 params.put(this.formId + "-" +k, valueSet[0]);
                            }
                        }
                    }
                } else {
                    // Plain QueryField: the value may hold several name=value pairs
                    String key = ((QueryField) this.getItem(i)).getName();
                    String value = ((QueryField) this.getItem(i)).getValue();
                    if (key != null && value != null) {
                        String[] nameValuePairs = StringUtil.split(value, "&");
                        // A value such as "a=1&b=2" is split and stored as "formId-a" -> "1" and
                        // "formId-b" -> "2", and the field's own name is not used as a key. Any
                        // other value, a typed text with or without "&", is stored whole under
                        // "formId-name".
                        boolean pairs = nameValuePairs.length > 1;
                        for (int j = 0; j < nameValuePairs.length; j++) {
                            pairs = pairs && nameValuePairs[j].indexOf('=') >= 0;
                        }
                        if (!pairs){
                            if (key != null && value != null){
                                params.put(this.formId + "-" + key, value);
                            }
                        }
                        else if (nameValuePairs != null
                                && nameValuePairs.length > 0) {
                            for (int j = 0; j < nameValuePairs.length; j++) {
                                String[] namePair = StringUtil.split(
                                        nameValuePairs[j], "=");
                                params.put(this.formId + "-" + namePair[0],
                                        namePair[1]);
                            }
                        }
                    }
                }
            } else if (this.getItem(i) instanceof BinaryItem) {
                // BinaryItem items are stored as a ByteBuffer over their bytes, keyed only when
                // getKey is not null.
                String key = ((BinaryItem) this.getItem(i)).getKey();
                byte[] ib = ((BinaryItem) this.getItem(i)).getBytes();
                // The buffer is built even when the key is null, but it is stored only under a
                // non-null key.
                ByteBuffer buff = new ByteBuffer(ib);
                if (key != null) {
                    params.put(this.formId + "-" + key, buff);
                }
            }
        }
    }

    /**
     * Moves focus to the first QueryField after the current item; focus stays where it is when
     * none follows.
     */
    public void focusNext(){
        int current = getCurrentIndex();
        current++;
        for(int i = current;i<this.getItemCount();i++){
            if(this.getItem(i) instanceof QueryField){
                CommandUtil.setIndex(this,i);
                return;
            }
        }
    }
    
    public boolean needsSave(){
        // Enabling debug for this form's id forces a save even when the base form reports none is
        // needed.
        boolean debugOn = Debug.isDebugEnabled(this.formId);
        return super.needsSave() || debugOn;
    }

    public void showNotify(){
        // A new PollTask thread starts each time the form is shown, before the base showNotify and
        // the refresh.
        new Thread(new PollTask(this)).start();
        super.showNotify();
        SceneCanvas.refresh(this);
    }

    /**
     * Static accessor for the form's host, which is null after dispose.
     */
    static MixScene getHost(MixForm form){
        return form.host;
    }

    /**
     * Stores the form that the next obtain call reuses and returns the same form.
     */
    static MixForm setCachedInstance(MixForm form){
        MixForm.cachedInstance = form;
        return form;
    }
    
}
