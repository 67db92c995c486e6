/*
 * Parses array and matrix literals out of text, and reads resource files into tag and value string
 * arrays. parseIntArray and parseIntMatrix find a named token, take sizes from bracketed numbers
 * before the first following ';', then fill the result from a brace list. parseHexMatrix and
 * parseShortArray work on a bare literal instead. Resource text comes from readResourceText, which
 * appends ".bin", loads the bytes through the class loader, swaps the nibbles of each byte and
 * decodes UTF-8. parseEntries splits that text into alternating slots, which sliceEntries and
 * joinEntryValues then consume.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ArrayStringParser {

    /**
     * Reads a declaration such as "vals[3]={4,5,6};" for token "vals" and returns {4,5,6}. The
     * digits inside the first [...] after the token give the length, and the digits inside the
     * first {...} after that fill the array in order. Returns null when the token is absent. Only
     * digits are kept in the list, so spaces and signs are skipped. Surplus values are ignored and
     * missing ones stay 0.
     */
    public static int[] parseIntArray(String str, String token) {

        int intArrayContentsBegin = 0;
        int intArrayContentsEnd = 0;
        int semicolonIndex = 0;
        boolean hasIntArray = false;

        int current;
        int i;

        current = str.indexOf(token);

        i = current + token.length();

        // indexOf returns -1 for a missing token, which makes i equal token.length() - 1; that
        // value marks the not-found case.
        if (i != (token.length() - 1)) {

            hasIntArray = true;

            for (i = current + token.length(); i < str.length(); i++) {

                if (str.charAt(i) == ';') {

                    semicolonIndex = i;
                    break;
                }
            }
        }

        if (hasIntArray) {

            // Both the '[' and its ']' must lie before the first ';' after the token, or the
            // bounds stay at 0.
            for (i = current + token.length(); i < semicolonIndex; i++) {

                if (str.charAt(i) == '[') {
                    intArrayContentsBegin = i + 1;

                    for (i = intArrayContentsBegin; i < semicolonIndex; i++) {
                        if (str.charAt(i) == ']') {
                            intArrayContentsEnd = i;
                            break;
                        }
                    }
                    break;
                }
            }

            int size = 0;

            StringBuffer buffer = new StringBuffer();

            // The loop runs through the closing ']' so that this last non-digit flushes the buffer
            // into size. The brackets must hold only digits, since a non-digit reached with an
            // empty buffer makes Integer.parseInt throw.
            for (i = intArrayContentsBegin; i <= intArrayContentsEnd; i++) {

                if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                    buffer.append(str.charAt(i));
                } else {
                    size = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }

            int[] array = new int[size];
            int parsedSize = 0;
            // This brace search starts at ']' and is not bounded by the ';', so the list may also
            // come after it.
            for (i = intArrayContentsEnd; i < str.length(); i++) {

                if (str.charAt(i) == '{') {
                    intArrayContentsBegin = i;
                    break;
                }
            }

            for (i = intArrayContentsBegin; i < str.length(); i++) {

                if (str.charAt(i) == '}') {
                    intArrayContentsEnd = i;
                    break;
                }
            }

            buffer.delete(0, buffer.length());

            // Starts one past '{' and includes the closing '}'. Each ',' and that '}' store the
            // digits gathered since the previous separator.
            for (i = intArrayContentsBegin + 1; i <= intArrayContentsEnd; i++) {
                if (str.charAt(i) >= 48 && str.charAt(i) <= 57) {
                    buffer.append(str.charAt(i));
                } else if (parsedSize < array.length) {
                    if (str.charAt(i) == ',' || str.charAt(i) == '}') {
                        array[parsedSize] = Integer.parseInt(buffer.toString());
                        parsedSize++;
                        buffer.delete(0, buffer.length());
                    }
                }
            }

            return array;
        } else {

            return null;
        }
    }

    /**
     * Reads a declaration such as "m[2][2]={{1,2},{3,4}};" for token "m" and returns
     * {{1,2},{3,4}}. The first bracket gives the rows, the next gives the columns, and the values
     * fill the matrix row by row. Returns null when the token is absent.
     */
    public static int[][] parseIntMatrix(String str, String token) {

        int arrayContentsBegin = 0;
        int arrayContentsEnd = 0;
        boolean hasMatrix = false;

        int current;
        int index;
        int semicolonIndex = 0;

        current = str.indexOf(token) + token.length();

        // current already includes token.length(), so a -1 from indexOf yields token.length() - 1.
        if (current != token.length() - 1) {

            hasMatrix = true;

            for (index = current; index < str.length(); index++) {

                if (str.charAt(index) == ';') {

                    semicolonIndex = index;
                    break;
                }
            }
        }

        if (hasMatrix) {

            for (index = current; index < semicolonIndex; index++) {

                if (str.charAt(index) == '[') {

                    arrayContentsBegin = index + 1;

                    // Only the '[' must come before the ';'. The matching ']' is looked for up to
                    // the end of the string.
                    for (index = index + 1; index < str.length(); index++) {

                        if (str.charAt(index) == ']') {
                            arrayContentsEnd = index;
                            break;
                        }
                    }

                    break;
                }
            }

            StringBuffer buffer = new StringBuffer();
            int rows = 0;
            int columns = 0;

            for (index = arrayContentsBegin; index <= arrayContentsEnd; index++) {
                if (str.charAt(index) >= '0' && str.charAt(index) <= '9') {
                    buffer.append(str.charAt(index));
                } else {
                    rows = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }

            // The column bracket is the first '[' after the row bracket's ']' and before the ';'.
            for (index = arrayContentsEnd; index < semicolonIndex; index++) {

                if (str.charAt(index) == '[') {

                    arrayContentsBegin = index + 1;

                    for (index = index + 1; index < str.length(); index++) {

                        if (str.charAt(index) == ']') {
                            arrayContentsEnd = index;
                            break;
                        }
                    }

                    break;
                }
            }

            for (index = arrayContentsBegin; index <= arrayContentsEnd; index++) {
                if (str.charAt(index) >= '0' && str.charAt(index) <= '9') {
                    buffer.append(str.charAt(index));
                } else {
                    columns = Integer.parseInt(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
            }

            int[][] matrix = new int[rows][columns];
            int parsedCount = 0;

            // The outer '{' must precede the first ';' after the token. The list ends at the '}'
            // directly followed by that ';', so nested row braces inside it are allowed.
            for (index = arrayContentsEnd; index < semicolonIndex; index++) {

                if (str.charAt(index) == '{') {
                    arrayContentsBegin = index + 1;
                    break;
                }
            }

            for (index = arrayContentsBegin; index < semicolonIndex; index++) {

                if (str.charAt(index) == '}' && str.charAt(index + 1) == ';') {
                    arrayContentsEnd = index;
                    break;
                }
            }
             
            buffer.delete(0, buffer.length());
            // While comment is true, between a slash-star and the following star-slash, every
            // character is skipped, digits included.
            boolean comment = false;

            for (index = arrayContentsBegin; index <= arrayContentsEnd; index++) {

                if (str.charAt(index) == '/' && str.charAt(index + 1) == '*') {
                    comment = true;
                } else if (str.charAt(index) == '/' && str.charAt(index - 1) == '*') {
                    comment = false;
                } else if (!comment) {
                    if (str.charAt(index) >= '0' && str.charAt(index) <= '9') {
                        buffer.append(str.charAt(index));
                    } else if (parsedCount < rows * columns) {
                        // A ',' or '}' stores a value only when the character before it is not
                        // '}'. The separators between rows, as in "},{" and the final "}}",
                        // therefore add nothing. Values go in row-major order through parsedCount
                        // / columns and parsedCount % columns, so in a 2x2 matrix the third value
                        // lands at [1][0]. Values past rows * columns are ignored.
                        if (str.charAt(index - 1) != '}' && str.charAt(index) == ','
                         || str.charAt(index - 1) != '}' && str.charAt(index) == '}') {
                            matrix[parsedCount / columns][parsedCount % columns] = Integer.parseInt(buffer.toString());
                            parsedCount++;
                            buffer.delete(0, buffer.length());
                        }
                    }
                }
            }

            return matrix;
        } else {

            return null;
        }
    }

    /** Converts a hex array to a 2-dimensional array 
     * */    
    public static int[][] parseHexMatrix(String value) {

        // Parsing stops at the first 'A' directly followed by 'n'. Without one, the whole string
        // is read.
        int index = value.length();

        for (int i = 0; i < value.length(); i++) {

            if (value.charAt(i) == 'A' && value.charAt(i + 1) == 'n') {
                index = i;
                break;
            }
        }

        // Each '{' before the stop point counts as one row, so every row needs its own brace group
        // and no enclosing outer brace. For example, "{0A,FF},{10,02}" gives 2 rows.
        int rows = 0;

        for (int i = 0; i < index; i++) {

            if (value.charAt(i) == '{') {
                rows++;
            }
        }

        int firstOpen = 0;
        int firstClose = 0;

        for (int i = 0; i < index; i++) {

            if (value.charAt(i) == '{') {
                firstOpen = i;
                break;
            }
        }

        for (int i = 0; i < index; i++) {

            if (value.charAt(i) == '}') {
                firstClose = i;
                break;
            }
        }

        // Columns are taken from the first group only: its commas plus one, or 0 when the group is
        // empty. "{0A,FF}" gives 2.
        int columns = 0;

        for (int i = firstOpen + 1; i < firstClose; i++) {

            if (value.charAt(i) == ',') {
                columns++;
            }

            if (i == firstClose - 1) {
                columns++;
            }
        }

        StringBuffer buffer = new StringBuffer();

        int[][] matrix = new int[rows][columns];

        int parsedCount = 0;

        // Every character other than a brace or comma is collected, so values must carry no
        // spaces. Each delimiter with a non-empty buffer parses the buffer as base 16, until all
        // rows are full. "{0A,FF},{10,02}" becomes {{10,255},{16,2}}; the comma between the groups
        // meets an empty buffer and is skipped.
        for (int i = 0; i < index; i++) {

            if (value.charAt(i) != '{' && value.charAt(i) != ',' && value.charAt(i) != '}') {
                buffer.append(value.charAt(i));
            } else if (i != 0 && !buffer.toString().equals("") && parsedCount / columns < rows) {
                        matrix[parsedCount / columns][parsedCount % columns] = Integer.parseInt(buffer.toString(), 16);
                        buffer.delete(0, buffer.length());
                        parsedCount++;
            }
        }

        return matrix;
    }

    /** Converts the comma-delimited values between the first '[' and the first ']' to a short array
     * Example: [05,04,03,02,01]
     * @return the resulting array
     */    
    public static short[] parseShortArray(String value) {

        int openBracket = value.indexOf("[");
        int closeBracket = value.indexOf("]");

        // The array gets one slot more than there are commas, so "[]" yields a single 0 element.
        int count = 0;

        for (int i = openBracket + 1; i < closeBracket; i++) {

            if (value.charAt(i) == ',') {
                count++;
            }
        }

        short[] values = new short[count + 1];      
        
        count = 0;
        
        StringBuffer buffer = new StringBuffer();
        
        // A value is stored at each comma and at the last character before ']', which closes the
        // final value without a trailing comma. Values are parsed as decimal ints and narrowed to
        // short, so leading zeros as in "05" work, and numbers outside the short range wrap.
        for (int i = openBracket + 1; i < closeBracket; i++) {

            if (value.charAt(i) != ',') {

                buffer.append(value.charAt(i));

                if (i == closeBracket - 1) {
                    values[count] = (short) (Integer.parseInt(buffer.toString()));
                    buffer.delete(0, buffer.length());
                    count++;
                }
            } else {

                values[count] = (short) (Integer.parseInt(buffer.toString()));
                buffer.delete(0, buffer.length());
                count++;
            }
        }

        return values;
    }

    /** Returns a portion of String entries[] (key/value pairs as produced by parseEntries());
     * a segmentId of -99999 returns all entries */
    public static String[] sliceEntries(String[] entries, String key, int segmentId) {

        try {
            if (entries != null) {

                // When no pair matches, sliceBegin stays at entries.length and the length computed
                // below cannot be positive, so null is returned.
                int sliceBegin = entries.length;
                int sliceEnd = entries.length - 1;

                String segmentIdString = null;

                if (segmentId != -99999) {

                    segmentIdString = String.valueOf(segmentId);

                    // Keys sit at even indexes and values at odd ones. The slice starts right
                    // after the first pair whose key equals key and whose value is the decimal
                    // form of segmentId.
                    for (int i = 0; i < entries.length; i += 2) {

                        if (entries[i].equals(key)) {
                            if (entries[i + 1].equals(segmentIdString)) {

                                sliceBegin = i + 2;

                                break;
                            }
                        }
                    }

                    // The slice ends at the next pair keyed key past the start, or at the array
                    // end once the scan reaches the last pair. For
                    // {"seg","1","a","x","seg","2","b","y"} and key "seg", segmentId 1 gives begin
                    // 2, end 4 and {"a","x"}. segmentId 2 gives begin 6, end 8 and {"b","y"}.
                    for (int i = 0; i < entries.length; i += 2) {

                        if (i > sliceBegin && entries[i].equals(key) || i == entries.length - 2) {
                            if (i == entries.length - 2) {
                                sliceEnd = i + 2;
                                break;
                            } else {
                                sliceEnd = i;
                                break;
                            }
                        }
                    }
                } else { 
                    sliceBegin = 0;
                    sliceEnd = entries.length;
                }

                // An empty result, including an empty entries array with -99999, comes back as
                // null rather than a zero-length array.
                if (sliceEnd - sliceBegin > 0) {

                    String[] slice = new String[sliceEnd - sliceBegin];

                    for (int i = 0; i < slice.length; i++) {
                        slice[i] = entries[i + sliceBegin];
                    }

                    return slice;
                }
            }
        } catch (Exception e) {
            // Any exception, such as an odd-length array or a null element, is printed, and the
            // method then returns null.
            e.printStackTrace();
        }

        return null;
    }

    /** Parses custom entry string into String array
     * First entry is always tag, second entry is the tag value and so on... */
    
    public final String[] parseEntries(String path) {

        String[] entries = null;
        String text = null;

        // Returns null when the resource cannot be read.
        if ((text = readResourceText(path)) != null) {

            int count = 0;

            for(int i = 0; i < text.length(); i++)
                if(text.charAt(i) == '#') 
                    count++;

            // The array gets two slots per '#'. Text after the last '#' is never stored.
            entries = new String[count << 1];

            count = 0;

            StringBuffer buffer = new StringBuffer();

            for (int pos = 0; pos < text.length(); pos++) {
                // At position 0 only a digit or '-' is kept, and any other first character is
                // dropped. Everywhere else, every character except '#' and '&' goes into the
                // buffer.
                if ((pos == 0 && (text.charAt(pos) >= '0' && text.charAt(pos) <= '9' || text.charAt(pos) == '-') || pos > 0) && text.charAt(pos) != '#' && text.charAt(pos) != '&') {
                    buffer.append(text.charAt(pos));
                } else { 
                    if (text.charAt(pos) == '#') {
                        entries[count] = buffer.toString();
                        count++;
                        buffer.delete(0, buffer.length());
                    } else if (text.charAt(pos) == '&') {
                        entries[count] = buffer.toString();
                        buffer.delete(0, buffer.length());
                        count++;
                        // Together with the loop's own increment, this skips the two characters
                        // after '&'. For example, "7&..hello#8&..bye#" gives
                        // {"7","hello","8","bye"}.
                        pos += 2;
                    }
                }
            }

            return entries;
        }
        
        return entries;
    }

    /**
     * Joins the value of each pair, the odd slots from parseEntries, with '\n' between values and
     * none at the end. The example entries {"7","hello","8","bye"} become "hello" and "bye" on two
     * lines. It expects parseEntries to find the resource and return an array.
     */
    public final String joinEntryValues(String path) {
        StringBuffer buffer = new StringBuffer();
        String[] entries = parseEntries(path);

        for(int i = 0; i < entries.length; i += 2)
            if(i == 0) buffer.append(entries[i + 1]);
            else buffer.append('\n' + entries[i+1]);

        return buffer.toString();
    }
    
    /**
     * Loads path plus ".bin" through readResourceBytes and decodes the bytes as UTF-8. Any
     * Throwable while reading, a missing resource included, is printed and leaves the result null.
     */
    public final String readResourceText(String path) {
        byte[] bytes = null;
        try {
            bytes = readResourceBytes(new StringBuffer(String.valueOf(path)).append(".bin").toString());
        } catch(Throwable e) {
            e.printStackTrace();
        }

        String text = null;
        try {
            if(bytes != null) {
                text = new String(bytes, "UTF-8");
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Reads the named resource one byte at a time until read returns -1, then swaps the two 4-bit
     * halves of every byte. Class.getResourceAsStream resolves a name without a leading '/'
     * against this class's package, and returns null when nothing matches. The later call on that
     * null stream escapes the IOException handler and reaches readResourceText.
     */
    private byte[] readResourceBytes(String name) {
        InputStream inputStream = getClass().getResourceAsStream(name);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            int ch = inputStream.read();
                        
            while(ch != -1) {
                output.write(ch);
                ch = inputStream.read();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        byte[] bytes = output.toByteArray();
        try {
            inputStream.read(bytes);
            bytes = swapNibbles(bytes);
            inputStream.close();
        } catch(IOException e) {
        }

        return bytes;
    }

    /**
     * Swaps the high and low 4 bits of each byte in place and returns the same array, so 0x3C
     * becomes 0xC3. The & 0xF masks drop the sign bits that the shift brings in. Applying it twice
     * restores the input.
     */
    private static byte[] swapNibbles(byte[] data) {
        for(int idx = 0; idx < data.length; ++idx)
            data[idx] = (byte)((data[idx] >> 4 & 0xF) + ((data[idx] & 0xF) << 4));

        return data;
    }
}
