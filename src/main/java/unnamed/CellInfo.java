/*
 * Reads mobile network codes (country code, network code, location area code and cell id) from
 * vendor-specific system properties, trying each in a fixed order and keeping the first non-null
 * value. Every method swallows exceptions and turns a null or blank result into null.
 */
package unnamed;

public class CellInfo {

    public static String getMcc() {
        String strCode = null;
        try {
            strCode = System.getProperty("com.sonyericsson.net.cmcc");
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.countrycode");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.lge.net.cmcc");
            }
            // se non è stato preso da altri posti lo prende da cui
            String strIMSI = System.getProperty("IMSI");
            if (strIMSI != null) {
                strCode = (strCode == null) ? strIMSI.substring(0, 3) : strCode;
            }
        } catch (Exception e) {
        }
        return (strCode == null || strCode.trim().equals("")) ? null : strCode;
    }

    public static String getMnc() {
        String strCode = null;
        try {
            strCode = System.getProperty("com.sonyericsson.net.cmnc");
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.networkid");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.lge.net.mnc");
            }
            // Only the part before the first space is kept, e.g. "10 abc" becomes "10".
            if (strCode != null && strCode.indexOf(" ") != -1) {
                strCode = strCode.substring(0, strCode.indexOf(" "));
            }

            // se non è stato preso da altri posti lo prende da cui
            String strIMSI = System.getProperty("IMSI");
            if (strIMSI != null) {
                // Characters three to five of the IMSI, right after the three characters getMcc
                // uses.
                strCode = (strCode == null) ? strIMSI.substring(3, 6) : strCode;
            }
        } catch (Exception e) {
        }
        return (strCode == null || strCode.trim().equals("")) ? null : strCode;
    }

    public static String getLac() {
        String strCode = null;
        try {
            strCode = System.getProperty("com.sonyericsson.net.lac");
            if (strCode != null) {
                // Converts hex to decimal, e.g. "1A2B" becomes "6699"; if parsing fails the
                // assignment never happens, the catch skips the other lookups and the raw property
                // text is returned.
                strCode = Integer.parseInt(strCode, 16) + "";
            }
            if (strCode == null) {
                strCode = System.getProperty("LocAreaCode");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.lac");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.lacid");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.localareacode");
            }
        } catch (Exception e) {
        }
        return (strCode == null || strCode.trim().equals("")) ? null : strCode;

    }

    public static String getCellId() {
        String strCode = null;
        try {
            strCode = System.getProperty("com.sonyericsson.net.cellid");
            if (strCode != null) {
                // Same hex-to-decimal step as getLac, so a non-hex value also comes back as raw
                // text.
                strCode = Integer.parseInt(strCode, 16) + "";
            }
            if (strCode == null) {
                strCode = System.getProperty("com.nokia.mid.cellid");
            }
            if (strCode == null) {
                strCode = System.getProperty("com.lge.net.cellid");
            }

            if (strCode == null) {
                strCode = System.getProperty("CellID");
            }
        } catch (Exception e) {
        }
        return (strCode == null || strCode.trim().equals("")) ? null : strCode;
    }
}
