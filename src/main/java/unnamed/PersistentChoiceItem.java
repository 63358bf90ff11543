/*
 * A choice list whose per-item selection can be kept in a SettingsStore named after the parameter.
 * In that store each item's index is the key and "true" or "false" is the value. The constructor
 * preselects an item where asked, then loadState applies the stored states over that. saveAll
 * writes every item back, except in IMPLICIT lists. As a QueryField, the list turns its selection
 * into a query-string fragment or a compact value, and the format depends on the choice kind.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class PersistentChoiceItem extends ListModel implements QueryField
{
	private String	parameterName;


	private int		kind;

	private boolean	allowNull	;
	
	private boolean persistent;
	
	private boolean autoSelect;
	
	private boolean defaultChecked;


	public PersistentChoiceItem(String label, int _kind, String[] options, String _parameterName, boolean _allowNull, 
			boolean _persistent, boolean _defaultChecked, boolean _empty, boolean _preselect, boolean _autoSelect, Style2 style)
	{
		super(label, _kind, options,(Image[])null, style, _empty);
		parameterName = _parameterName;
		kind = _kind;
		allowNull = _allowNull;
		persistent = _persistent;
		autoSelect = _autoSelect;
		defaultChecked = _defaultChecked;
		defaultValue = options != null && options.length > 0 ? options[0] : null;
		// Preselection applies only to single-choice kinds that have at least one option, so
		// MULTIPLE lists never get item 0 preselected here.
		if (options != null && options.length>0 && _preselect && (kind==Choice.EXCLUSIVE || kind==Choice.POPUP || kind==Choice.IMPLICIT))
		{
			setSelected(0, true);
		}
		else if (!_preselect && kind == Choice.IMPLICIT)
		{
			selectable = 0;
		}
		// This runs after preselection, so stored states override it.
		loadState();
	}


	private String	defaultValue	= null;



	public void loadState()
	{
		FormItem[] choices = getItems();
		if (persistent)
		{
		SettingsStore ls = null;
		try
		{
			ls = new SettingsStore(parameterName);
		}
		catch (RecordStoreException rse)
		{
			// If the store cannot be opened, the current selection stays as it is.
			ls = null;
		}
		if (ls != null)
		{
			for (int i = 0; i < choices.length; i++)
			{
				String state = ls.get("" + i);
				if (state != null && state.equals("true"))
				{
					super.setSelected(i, true);
				}
				else if (state != null && state.equals("false"))
				{
					super.setSelected(i, false);
				}
				else if (kind == Choice.MULTIPLE)
				{
					super.setSelected(i, defaultChecked);
				}
			}
		}
		}
	}
	
	public void saveAll()
	{
		// IMPLICIT lists are skipped, so their selection is never written to the store.
		if(kind != Choice.IMPLICIT)
		{
			for (int i=0;i<getItemCount();i++)
			{
				saveState(i, isSelected(i));
			}
		}
	}

	/**
	 * The store is opened and saved again for each item, so saveAll over n items does n opens and
	 * n saves.
	 */
	private void saveState(int num, boolean value)
	{
		if (!persistent)
		{
			return;
		}
		SettingsStore ls;
		try
		{
			ls = new SettingsStore(parameterName);
		}
		catch (RecordStoreException rse)
		{
			ls = null;
		}
		if (ls != null)
		{
			String stringValue;
			if (value)
			{
				stringValue = "true";
			}
			else
			{
				stringValue = "false";
			}
			ls.put("" + num, stringValue);
			try
			{
				ls.save();
			}
			catch (RecordStoreException rse)
			{
				// A failed save shows an error alert, and saveAll still goes on with the remaining
				// items.
				M2Active.getInstance().showAlert(AlertType.ERROR, null, "Unable to save data to recordstore", null, null);
			}
		}
	}


	public String toQueryString()
	{
		if (kind == Choice.EXCLUSIVE || kind == Choice.POPUP)
		{
			// Example: with parameter "color" and the second option "Red" selected, the result is
			// color=Red&color_id=2. The value is URL-encoded and the id is one-based.
			if (isSelected(this.getSelectedIndex()))
			{
				return parameterName + "=" + UrlEncoder.encode(getString(this.getSelectedIndex())) + "&" + parameterName + "_id"
						+ "=" + (this.getSelectedIndex()+1);
			}
			else
			{
				return null;
			}
		}
		else if (kind == Choice.IMPLICIT)
		{
			Object selected = null;
			if (this.getSelectedIndex() < 0)
			{
				// A negative index means nothing is selected, so the field adds nothing to the
				// query.
				return null;
			}
			return parameterName + "=" + UrlEncoder.encode(getString(this.getSelectedIndex()));
		}
		else
		{
			boolean[] selected = new boolean[getItemCount()];
			int nr = getSelectedFlags(selected);
			// With no selection, the result is null when allowNull is set and an empty string
			// otherwise.
			if (nr == 0 && allowNull)
			{
				return null;
			}
			else if (nr == 0)
			{
				return "";
			}
			else
			{
				String result = "";
				int count = 0;
				for (int i = 0; i < selected.length; i++)
				{
					if (selected[i])
					{
						if (count > 0)
						{
							result += "&";
						}
						// Names are numbered by selection order, not by item index. For example,
						// selecting items 1 and 3 of "tag" gives tag_0=item1 and tag_1=item3,
						// joined by "&".
						result += parameterName + "_" + count + "=" + UrlEncoder.encode(getString(i));
						count++;
					}
				}
				return result;
			}
		}
	}


	public String getName()
	{
		return parameterName;
	}


	public String getValue()
	{
		// Single-choice kinds return the selected index counted from 1, such as "2" for the second
		// item.
		if (kind == Choice.EXCLUSIVE || kind == Choice.POPUP || kind == Choice.IMPLICIT)
		{
			if (getSelectedIndex() >= 0)
			{
				return Integer.toString(getSelectedIndex() + 1);
			}
			else
			{
				return null;
			}
		}
		else
		{
			boolean[] selected = new boolean[getItemCount()];
			int nr = getSelectedFlags(selected);
			if (nr == 0 && allowNull)
			{
				return null;
			}
			else if (nr == 0)
			{
				return "";
			}
			else
			{
				String result = "";
				int count = 0;
				for (int i = 0; i < selected.length; i++)
				{
					if (selected[i])
					{
						if (count > 0)
						{
							result += ";";
						}
						// MULTIPLE lists join the zero-based indexes with ";". For example, items
						// 0 and 2 give "0;2".
						result += i;
						count++;
					}
				}
				return result;
			}
		}
	}


	protected boolean handleKey(int code, int type)
	{
		boolean result = super.handleKey(code, type);
	    // With autoSelect on, a key handled in an EXCLUSIVE list selects the focused item, so the
	    // selection follows the focus. Key type 8 is excluded from this.
	    if(result && autoSelect && kind == Choice.EXCLUSIVE && type != 8)
		{
			setSelected(focusIndex,true);
		}
		return result;
	}
	

	public void applyStyle(Style2 _style)
	{
		super.applyStyle(_style);
	}

}
