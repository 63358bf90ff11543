/*
 * Decides whether an item name matches a pattern under a numbered match mode. The modes range from
 * plain substring or prefix tests to prefix tests on each space-separated word.
 */
package unnamed;

public class TextFilter
{
	/**
	 * Copies pattern and matchMode from the given filter.
	 */
	public TextFilter(TextFilter filter)
	{
		pattern = filter.pattern;
		matchMode = filter.matchMode;
	}

	public TextFilter()
	{
	}

	public boolean matches(String itemName)
	{
		boolean matches = false;
		switch (getMatchMode())
		{
		case 0:
			// contains, ignoring case
			matches = itemName.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
			break;
		case 2:
			// contains, case sensitive
			matches = itemName.indexOf(pattern) != -1;
			break;
		case 3:
			// starts with, case sensitive
			matches = itemName.startsWith(pattern);
			break;
		// Splits the lowercased name on spaces and matches if any word starts with the lowercased
		// pattern, so "new york" matches "yo". Mode 5 below runs the same test.
		case 4:
			String[] words = TextSplitter.split(itemName.toLowerCase(), ' ');
			for (int i = 0; (matches == false) && i < words.length; i++)
			{
				if (words[i].startsWith(pattern.toLowerCase()))
				{
					matches = true;
				}
			}
			break;
		case 5:
			String[] wordsACI = TextSplitter.split(itemName.toLowerCase(), ' ');
			for (int i = 0; (matches == false) && i < wordsACI.length; i++)
			{
				if (wordsACI[i].startsWith(pattern.toLowerCase()))
				{
					matches = true;
				}
			}
			break;

		// Mode 1 and any value other than 0, 2, 3, 4 and 5 take this case.
		default:
			// starts with, ignoring case
			matches = itemName.toLowerCase().startsWith(pattern.toLowerCase());
		}
		return matches;
	}

	public int getMatchMode()
	{
		return matchMode;
	}

	public String pattern;
	private int matchMode;
	
	{
		pattern = "";
		matchMode = 5;
	}
}
