/*
 * Holds two tables of dotted address prefixes and a check for whether a string begins with any
 * broad prefix; the specific table is only declared here.
 */
package util;

public class Const { 
    
    public static final String[] specificPrefixes = new String[]{
            "58.240.", "112.80.", "122.96.", "122.192.", "153.3.", "153.34.",
            "153.99.", "153.101.", "221.6.", "103.250.216."
    };

    /**
     * Each entry here is a leading segment of at least one entry in specificPrefixes.
     */
    public static final String[] broadPrefixes = new String[]{"58.", "112.", "122.", "153.", "221.", "103.250."};

    public static boolean startsWithBroadPrefix(String addr) {
        boolean checkResult = false;
        if (addr != null) {
            int count = broadPrefixes.length;
            for (int i = 0; i < count; i++) {
                if (addr.startsWith(broadPrefixes[i])){
                    checkResult = true;
                    break;
                }
            }
        }
        return checkResult;
    }
    
}
