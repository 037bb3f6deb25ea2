/*
 * Opens a JNDI directory connection with an account id and credentials, then answers membership
 * and search queries through that connection. The constructor tries a primary environment and
 * builds a fallback only if the first connect fails; the resulting context and connected flag are
 * shared state that every query reads. checkMembership clones a role table into lastResult and
 * hands off to findMatch, which searches for the account, records its display name and walks a
 * multi-valued attribute until one value appears in that table. searchAccounts, searchGroups and
 * searchMembers run subtree searches under a base built from the stored domain and turn each hit
 * into TObject rows; searchMembers resolves every referenced entry with a further search. All
 * attribute names, filters, environment keys and log texts come from a string table decoded once
 * in the static initializer.
 */
package shop.func;

import app.AppLogger;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import tobject.TObject;
import tobject.TResult;

public class LdapDirectory
{
    /**
     * Decoded table read by every method for attribute names, filter fragments, environment keys
     * and log texts; indexes must match the order of chunks in the static initializer.
     */
    private static final String[] strings;
    /**
     * Stays null when the constructor returns early on blank input.
     */
    private String accountId;
    private String credentials;
    /**
     * Non-null only after a successful connect; a failed attempt leaves whatever value it had
     * before.
     */
    private DirContext context;
    /**
     * Reflects only the last connect attempt, so after a failed primary it holds the fallback's
     * outcome.
     */
    private boolean connected;
    /**
     * Set only when findMatch finds a value, so after a miss it still holds the value from an
     * earlier match.
     */
    public String matchedValue;
    public String displayName;
    /**
     * Holds the clone of the caller's role table that findMatch tests each candidate value
     * against.
     */
    private TResult lastResult;
    /**
     * Assigned as a side effect of building either environment and later used as the search base
     * for the three public search methods.
     */
    private String domain;
    
    public LdapDirectory(final String accountId, final String credentials) {
        this.context = null;
        this.connected = false;
        this.matchedValue = "";
        this.displayName = "";
        // Returning here leaves connected false, so checkMembership answers false without
        // contacting the directory.
        if (accountId.isBlank() || credentials.isBlank()) {
            return;
        }
        this.accountId = accountId;
        this.credentials = credentials;
        // The fallback is built and tried only when the primary attempt fails, and its result
        // alone decides connected.
        if (!this.connect(this.primaryEnvironment())) {
            this.connect(this.fallbackEnvironment());
        }
    }
    
    private Properties primaryEnvironment() {
        AppLogger.LOGGER_MAIN.write(Level.INFO, LdapDirectory.strings[27]);
        final Properties properties = new Properties();
        // Element 1 of the split account id becomes the domain, and element 0 is joined with it to
        // form the bind principal below.
        this.domain = this.accountId.split("")[1];
        properties.put(LdapDirectory.strings[21], LdapDirectory.strings[23]);
        // This value is a table prefix followed by the domain, so it changes with each account's
        // domain.
        properties.put(LdapDirectory.strings[32], LdapDirectory.strings[35] + this.domain);
        properties.put(LdapDirectory.strings[18], this.accountId.split("")[0] + "" + this.domain);
        properties.put(LdapDirectory.strings[3], this.credentials);
        properties.put(LdapDirectory.strings[53], LdapDirectory.strings[46]);
        return properties;
    }
    
    /**
     * Same shape as the primary environment, but with six entries whose keys and values come from
     * other table slots.
     */
    private Properties fallbackEnvironment() {
        AppLogger.LOGGER_MAIN.write(Level.INFO, LdapDirectory.strings[41]);
        final Properties properties = new Properties();
        this.domain = this.accountId.split("")[1];
        properties.put(LdapDirectory.strings[15], LdapDirectory.strings[24]);
        properties.put(LdapDirectory.strings[30], LdapDirectory.strings[26] + this.domain);
        properties.put(LdapDirectory.strings[31], this.accountId.split("")[0] + "" + this.domain);
        properties.put(LdapDirectory.strings[36], this.credentials);
        properties.put(LdapDirectory.strings[51], LdapDirectory.strings[4]);
        properties.put(LdapDirectory.strings[9], LdapDirectory.strings[45]);
        return properties;
    }
    
    /**
     * A NamingException is caught, logged with its message and reported as false, so the
     * constructor can fall through to the fallback.
     */
    private boolean connect(final Properties env) {
        try {
            this.context = new InitialDirContext(env);
            this.connected = true;
        }
        catch (NamingException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[22] + ex.getMessage());
            this.connected = false;
        }
        return this.connected;
    }
    
    /**
     * Precondition is a successful connection; otherwise it returns false and lastResult is left
     * unchanged.
     */
    public boolean checkMembership(final String account, final TResult roleGroups) {
        if (!this.connected) {
            return false;
        }
        this.lastResult = roleGroups.clone();
        return this.findMatch(account);
    }
    
    /**
     * Returns true on the first match; any exception, including a null attribute or a split with
     * too few elements, is logged and turns into false.
     */
    private boolean findMatch(final String account) {
        try {
            // An account without the separator is rejected before any search is made.
            if (!account.contains("")) {
                return false;
            }
            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(new String[] { LdapDirectory.strings[40], LdapDirectory.strings[19] });
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // the name is passed as a filter argument so that JNDI escapes it
            final NamingEnumeration search = this.context.search(this.toDistinguishedName(account.split("")[1]), LdapDirectory.strings[42] + "{0}" + LdapDirectory.strings[39], new Object[] { account.split("")[0] }, searchControls);
            // The search base comes from element 1 of the account, not from this.domain, and
            // element 0 is the escaped filter argument.
            while (search.hasMore()) {
                final Attributes attributes = ((SearchResult)search.next()).getAttributes();
                // Overwritten for every result, so after a miss it holds the display value of the
                // last entry returned.
                this.displayName = this.getAttributeValue(attributes, LdapDirectory.strings[43]);
                // If this attribute is missing, get returns null and the resulting exception is
                // caught below, giving false.
                final NamingEnumeration all = attributes.get(LdapDirectory.strings[12]).getAll();
                while (all.hasMore()) {
                    // Each value is split into parts, and element 1 of each part is looked up in
                    // one column of lastResult; a part without element 1 throws and ends the whole
                    // scan with false.
                    for (final String part : String.valueOf(all.next()).split("")) {
                        if (this.lastResult.containsRow(LdapDirectory.strings[52], part.split("")[1])) {
                            this.matchedValue = part.split("")[1];
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[25] + ex.getMessage());
        }
        return false;
    }
    
    /**
     * Splits the domain on a table separator, adds a table prefix before each part and a separator
     * after it, then cuts the last character before returning.
     */
    private String toDistinguishedName(final String domainName) {
        final StringBuilder sb = new StringBuilder();
        for (final String part : domainName.split(LdapDirectory.strings[37])) {
            sb.append(LdapDirectory.strings[7]).append(part).append("");
        }
        return sb.substring(0, sb.length() - 1);
    }
    
    /**
     * The name goes in as the {0} argument so the directory escapes it; each hit becomes one row
     * with two columns, and a NamingException gives the shared TResult.EMPTY.
     */
    public TResult searchAccounts(final String name) {
        try {
            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(new String[] { LdapDirectory.strings[44], LdapDirectory.strings[1] });
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            final NamingEnumeration search = this.context.search(this.toDistinguishedName(this.domain), LdapDirectory.strings[10] + "{0}" + LdapDirectory.strings[29], new Object[] { name }, searchControls);
            final TResult result = new TResult();
            while (search.hasMore()) {
                final Attributes attributes = ((SearchResult)search.next()).getAttributes();
                // The second column uses the same table string as both the column name and the
                // attribute name.
                result.add(new TObject().put(LdapDirectory.strings[49], this.getAttributeValue(attributes, LdapDirectory.strings[6])).put(LdapDirectory.strings[2], this.getAttributeValue(attributes, LdapDirectory.strings[2])));
            }
            return result;
        }
        catch (NamingException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[11] + ex.getMessage());
            return TResult.EMPTY;
        }
    }
    
    /**
     * Same flow as searchAccounts, but with a different filter and columns; each hit yields its
     * display value and one other attribute.
     */
    public TResult searchGroups(final String name) {
        try {
            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(new String[] { LdapDirectory.strings[38], LdapDirectory.strings[43] });
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            final NamingEnumeration search = this.context.search(this.toDistinguishedName(this.domain), LdapDirectory.strings[34] + "{0}" + LdapDirectory.strings[0], new Object[] { name }, searchControls);
            final TResult result = new TResult();
            while (search.hasMore()) {
                final Attributes attributes = ((SearchResult)search.next()).getAttributes();
                result.add(new TObject().put(LdapDirectory.strings[50], this.getAttributeValue(attributes, LdapDirectory.strings[43])).put(LdapDirectory.strings[2], this.getAttributeValue(attributes, LdapDirectory.strings[38])));
            }
            return result;
        }
        catch (NamingException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[28] + ex.getMessage());
            return TResult.EMPTY;
        }
    }
    
    /**
     * Costs one search plus one per referenced value: two hits with three values each make seven
     * searches and six rows, and hits without the attribute are skipped.
     */
    public TResult searchMembers(final String name) {
        try {
            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(new String[] { LdapDirectory.strings[13] });
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            final NamingEnumeration search = this.context.search(this.toDistinguishedName(this.domain), LdapDirectory.strings[5] + "{0}" + LdapDirectory.strings[47], new Object[] { name }, searchControls);
            final TResult result = new TResult();
            while (search.hasMore()) {
                final Attribute attribute = ((SearchResult)search.next()).getAttributes().get(LdapDirectory.strings[48]);
                if (attribute == null) {
                    continue;
                }
                final NamingEnumeration all = attribute.getAll();
                while (all.hasMore()) {
                    // A failed readEntry adds TObject.EMPTY instead of aborting, so the result can
                    // hold blank rows.
                    result.add(this.readEntry(String.valueOf(all.next())));
                }
            }
            return result;
        }
        catch (NamingException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[16] + ex.getMessage());
            return TResult.EMPTY;
        }
    }
    
    /**
     * A missing attribute gives an empty string; otherwise the attribute's string form is split
     * and element 1 returned, or the whole text when there is only one piece.
     */
    private String getAttributeValue(final Attributes attributes, final String name) {
        final Attribute attribute = attributes.get(name);
        if (attribute == null) {
            return "";
        }
        final String text = String.valueOf(attribute);
        final String[] split = text.split("");
        return (split.length > 1) ? split[1] : text;
    }
    
    /**
     * Searches with the given name as base and a fixed filter; if several entries match, later
     * ones overwrite the same two columns, and no match gives an empty new TObject.
     */
    private TObject readEntry(final String distinguishedName) {
        try {
            final SearchControls searchControls = new SearchControls();
            searchControls.setReturningAttributes(new String[] { LdapDirectory.strings[43], LdapDirectory.strings[20], LdapDirectory.strings[8] });
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            final NamingEnumeration search = this.context.search(distinguishedName, LdapDirectory.strings[14], searchControls);
            final TObject entry = new TObject();
            while (search.hasMore()) {
                final Attributes attributes = ((SearchResult)search.next()).getAttributes();
                entry.put(LdapDirectory.strings[17], this.getAttributeValue(attributes, LdapDirectory.strings[43]));
                entry.put(LdapDirectory.strings[54], this.getAttributeValue(attributes, LdapDirectory.strings[1]));
            }
            return entry;
        }
        catch (NamingException ex) {
            AppLogger.LOGGER_MAIN.write(Level.WARNING, LdapDirectory.strings[33] + ex.getMessage());
            return TObject.EMPTY;
        }
    }
    
    /**
     * True only if the last connect attempt succeeded.
     */
    public boolean isConnected() {
        return this.connected;
    }
    
    /**
     * Checks the column that searchGroups fills with each group's display value.
     */
    private static boolean isGroupEmpty(final TObject group) {
        return group.isEmptyValue(LdapDirectory.strings[50]);
    }
    
    static {
        // decodes the packed string table, stored in two blocks with different seeds
        String[] array = new String[55];
        // Index of the next free slot; the array size must equal the total chunk count of both
        // blocks.
        int n = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 3;
        // Starts at -1 so the increment at the top of the loop lands on the first chunk; later it
        // skips each length character.
        int pos = -1;
        int seed = 127;
        boolean secondBlock = false;
        while (true) {
            pos++;
            final char[] charArray = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0: {
                        key = 117;
                        break;
                    }
                    case 1: {
                        key = 124;
                        break;
                    }
                    case 2: {
                        key = 112;
                        break;
                    }
                    case 3: {
                        key = 69;
                        break;
                    }
                    case 4: {
                        key = 92;
                        break;
                    }
                    case 5: {
                        key = 124;
                        break;
                    }
                    default: {
                        key = 71;
                        break;
                    }
                }
                // Each character is XORed with seed ^ key, where key cycles with period seven on
                // the position within the chunk.
                charArray[j] = (char)(charArray[j] ^ (seed ^ key));
                ++j;
            } while (j < charArray.length);
            array[n++] = new String(charArray).intern();
            // pos now points at the length character of the next chunk, which is read here and
            // skipped by the next increment.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // The loop ends only after the second block is exhausted.
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            // The second block restarts with its own first length, position and seed.
            chunkLength = 20;
            pos = -1;
            seed = 114;
            secondBlock = true;
        }
        strings = array;
    }
}
