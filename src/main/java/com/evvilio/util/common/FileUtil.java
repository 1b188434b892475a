/*
 * Static helpers that read a file into one string or a list of lines, load a properties file,
 * write a string or a collection of lines to a file, and create directories. The read methods
 * catch and print failures and return what they have, which can be empty text, a short list or,
 * for properties, null. The write methods turn any failure into a RuntimeException. A null
 * charsetName decodes with the platform default charset. The InputStream overload never closes the
 * stream it is given, so the caller keeps ownership of it.
 */
package com.evvilio.util.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class FileUtil
{

    /**
     * Charset names for the charsetName parameters; Java charset lookup ignores case and accepts
     * "utf8" as an alias of UTF-8.
     */
    public static final String GBK     = "gbk";
    public static final String UTF8    = "utf8";

    /**
     * A null charsetName decodes with the platform default charset. On any read error the stack
     * trace is printed and whatever text was read so far is returned, so an empty string can mean a
     * missing file.
     */
    public static String fromFile(String pathname, String charsetName)
    {
        StringBuffer sb = new StringBuffer();
        InputStreamReader fr = null;
        try
        {
            fr = charsetName == null ? new FileReader(pathname) : new InputStreamReader(new FileInputStream(pathname), charsetName);
            int len = 0;
            // Reads in chunks of 10240 chars until read reports end of stream with -1.
            int bufferLen = 1024 * 10;
            char[] cbuf = new char[bufferLen];
            while ((len = fr.read(cbuf, 0, bufferLen)) != -1)
            {
                // Only the first len chars are valid: a final chunk of 300 chars would otherwise
                // also append the 9940 stale chars left from the previous read.
                sb.append(new String(cbuf, 0, len));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static String fromFile(String pathname)
    {
        return fromFile(pathname, null);
    }

    public static List<String> getLines(String pathname, String charsetName)
    {
        List<String> lines = new ArrayList<>();
        try
        {
            String line = null;
            InputStreamReader inputStreamReader = null;
            if (charsetName == null)
            {
                // Same default-charset rule as fromFile when no charset is given.
                inputStreamReader = new InputStreamReader(new FileInputStream(pathname));
            }
            else
            {
                inputStreamReader = new InputStreamReader(new FileInputStream(pathname), charsetName);
            }
            BufferedReader br = new BufferedReader(inputStreamReader);
            // readLine strips "\n", "\r\n" or "\r", and no empty entry is added after a final line
            // terminator.
            while ((line = br.readLine()) != null)
            {
                lines.add(line);
            }
            br.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // On failure the lines read so far are returned, which may be an empty list.
        return lines;
    }

    public static List<String> getLines(final InputStream is)
    {
        List<String> lines = new ArrayList<>();
        try
        {
            // Decodes with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = br.readLine()) != null)
            {
                lines.add(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return lines;
    }

    public static List<String> getLines(String pathname)
    {
        return getLines(pathname, null);
    }

    public static Properties load(String propertiesFilePath)
    {
        Properties prop = new Properties();
        // Properties.load on a byte stream reads ISO 8859-1 with escapes, so other encodings need
        // escaped characters.
        try (FileInputStream fis = new FileInputStream(new File(propertiesFilePath)))
        {
            prop.load(fis);
            return prop;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Unlike the other readers, a failure yields null, so callers must check the result.
            return null;
        }
    }

    /**
     * Truncates any existing file and uses the platform default charset; every line gets "\n",
     * including the last, so "a" and "b" become "a\nb\n".
     */
    public static void writeLines(String file, Collection<String> lines) throws FileNotFoundException, IOException
    {
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))))
        {
            for (String string : lines)
            {
                bw.write(string + "\n");
            }
        }
        catch (Exception e)
        {
            // Every failure, including one on close, is rethrown as an unchecked RuntimeException,
            // so the declared checked exceptions never reach callers.
            throw new RuntimeException(e);
        }
    }

    /**
     * Overwrites the file with the content exactly as given, without adding a line terminator.
     */
    public static void write(String file, String content) throws FileNotFoundException, IOException
    {
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))))
        {
            bw.write(content);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static boolean mkdirs(String path)
    {
        File file = new File(path);
        // Returns false both when creation fails and when the directory already exists.
        return file.mkdirs();
    }
}
