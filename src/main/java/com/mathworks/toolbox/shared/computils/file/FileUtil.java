/*
 * Static helpers for paths and file contents: joining strings into paths with the platform
 * separator, splitting names into base and extension, computing relative paths and common roots,
 * swapping separators between platform form and '/', creating directories, copying files and
 * reading or writing whole files as text. All fullFile overloads funnel into the Iterable version,
 * and new directories are made writable for all. getRelativePath(String, String) and isParent wrap
 * InvalidPathException in IOException so callers handle one checked exception.
 */
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileResources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;

public class FileUtil
{
    private FileUtil()
    {

    }

    /**
     * Joins the parts with File.separator, e.g. fullFile("a", "b", "c") gives a/b/c on Unix; at
     * least one part is needed, since the join trims one trailing character.
     */
    public static File fullFile(String... paths)
    {
        return fullFile(Arrays.asList(paths));
    }

    /**
     * Chunk size in bytes used by copy.
     */
    private static final int BUFFER = 2048;

    /**
     * Escaped so a backslash separator works both as a regex matching one backslash and as a
     * replacement producing one.
     */
    private static final String SYSTEM_FILE_SEPERATOR =
        Matcher.quoteReplacement(File.separator);


    private static final String SERIALIZED_FILE_SEPARATOR =
        Matcher.quoteReplacement("/");


    /**
     * A directory source only creates the destination directory and copies none of its contents; a
     * file source has its parent directories created and its bytes streamed over, overwriting any
     * existing destination.
     */
    public static void copy(final File src, final File dest) throws IOException
    {
        if (src.isDirectory())
        {
            FileUtil.makeDirIfItDoesNotExist(dest);
        }
        else
        {
            FileUtil.makeParentDirIfItDoesNotExist(dest);
            try (final FileInputStream sourceStream = new FileInputStream(src);
                 final BufferedInputStream in = new BufferedInputStream(sourceStream);
                 final FileOutputStream fileOutputStream = new FileOutputStream(dest);
                 final BufferedOutputStream out = new BufferedOutputStream(fileOutputStream))
            {
                int count;
                final byte[] data = new byte[BUFFER];
                // read returns -1 at end of stream and may fill only part of the buffer, so only
                // count bytes are written.
                while ((count = in.read(data, 0, BUFFER)) != -1)
                {
                    out.write(data, 0, count);
                }
            }
        }
    }

    /**
     * If the file has no parent, File(null, name) yields just the prefixed bare name.
     */
    public static File addPrefixToFileName(final String prefix, final File file)
    {
        return new File(file.getParent(), prefix + file.getName());
    }

    /**
     * The text goes between base name and extension, e.g. data.mat with "old" gives data_old.mat,
     * and data with "old" gives data_old.
     */
    public static File addPostfixToFileName(final String prefix, final File file)
    {
        final String extension = getFileExtension(file);
        return new File(file.getParent(), getNameWithExtensionStripped(file) + "_" + prefix + (extension == null ? "" : extension));
    }

    /**
     * The file's absolute path comes first, and null strings are skipped.
     */
    public static File fullFile(final File file, final String... manyStrings)
    {
        final Collection<String> strings = new ArrayList<String>();
        strings.add(file.getAbsolutePath());
        for (String s : manyStrings)
        {
            if (s != null)
            {
                strings.add(s);
            }
        }
        return fullFile(strings);
    }

    /**
     * A bare name has no parent, so nothing is created.
     */
    public static void makeParentDirIfItDoesNotExist(final File dir) throws IOException
    {
        final File parent = dir.getParentFile();
        if (parent != null)
        {
            makeDirIfItDoesNotExist(parent);
        }
    }

    /**
     * mkdirs creates any missing ancestors too, but permissions are set only on dir itself and
     * only when it was newly created.
     */
    public static void makeDirIfItDoesNotExist(final File dir) throws IOException
    {
        if (!dir.exists())
        {
            if (!dir.mkdirs())
            {
                throw new IOException(FileResources.getString("exception.directory.cantCreate", dir.getAbsolutePath()));
            }

            FilePermissions.setWriteableForAll(dir);
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so two different spellings of one file
     * compare equal.
     */
    public static boolean areFilesTheSame(final File file1, final File file2) throws IOException
    {
        return file1.getCanonicalPath().equals(file2.getCanonicalPath());
    }


    /**
     * Appends a separator after each part, then drops the last one, e.g. [a, b] becomes a/b/ then
     * a/b.
     */
    public static File fullFile(final Iterable<String> manyStrings)
    {
        final StringBuilder sb = new StringBuilder();
        for (String s : manyStrings)
        {
            sb.append(s).append(File.separator);
        }

        sb.deleteCharAt(sb.length() - 1);

        return new File(sb.toString());
    }

    public static File fullFile(final File file, final Iterable<String> manyStrings)
    {
        final Collection<String> strings = new ArrayList<String>();
        strings.add(file.getAbsolutePath());
        for (String s : manyStrings)
        {
            strings.add(s);
        }
        return fullFile(strings);
    }

    /**
     * URI.relativize returns the target unchanged when the root is not its prefix, so the result
     * may be an absolute path.
     */
    public static String getRelativePath(final URI rootDir, final URI absolute)
    {
        final URI relative = rootDir.relativize(absolute);
        return relative.getPath();
    }

    public static String getRelativePath(final File rootDir, final File file) throws IOException
    {
        return getRelativePath(rootDir.getPath(), file.getPath());
    }

    /**
     * startsWith compares whole name elements without normalizing, so /a/bc is not under /a/b;
     * e.g. root /a and file /a/b/c.txt give b/c.txt.
     */
    public static String getRelativePath(final String rootDir, final String file) throws IOException
    {
        final Path absoluteRootPath;
        final Path absoluteFilePath;
        final Path relativePath;

        try
        {
            absoluteFilePath = Paths.get(file);
            absoluteRootPath = Paths.get(rootDir);

            if (!absoluteFilePath.startsWith(absoluteRootPath))
            {
                //If the file path is not under the root path there is no relative path,
                //so just return the file path
                return absoluteFilePath.toString();
            }

            relativePath = absoluteRootPath.relativize(absoluteFilePath);
        }
        catch (InvalidPathException e)
        {
            throw new IOException(e.getLocalizedMessage(), e);
        }

        return relativePath.toString();
    }

    /**
     * Compares name elements without resolving ".." or links; a path counts as its own parent.
     */
    public static boolean isParent(final File potentialParent, final File file) throws IOException
    {
        try
        {
            return file.toPath().startsWith(potentialParent.toPath());
        }
        catch (InvalidPathException e)
        {
            throw new IOException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Requiring the dot past index 0 keeps names like .profile whole; a.b.c becomes a.b.
     */
    public static String getNameWithExtensionStripped(final File file)
    {
        final String name = file.getName();
        final int lastDotIndex = name.lastIndexOf('.');
        final int length = name.length();

        if (lastDotIndex > 0 && lastDotIndex < length)
        {
            return name.substring(0, lastDotIndex);
        }
        else
        {
            return name;
        }
    }

    /**
     * E.g. source /s/x/y.m, sourceRoot /s and destRoot /d give /d/x/y.m.
     */
    public static File changeRoot(final File source, final File sourceRoot, final File destRoot) throws IOException
    {
        final String relativePath = getRelativePath(sourceRoot, source);
        return new File(destRoot, relativePath);
    }

    /**
     * The extension includes the dot, or is null when there is none.
     */
    public static String getFileExtension(final File file)
    {
        return splitName(file.getName()).getExtension();
    }

    /**
     * Splits at the last dot: report.tar.gz gives report.tar and .gz, file. gives file and ".",
     * and .hidden keeps its full name with a null extension.
     */
    public static FileParts splitName(final String name)
    {
        final String extension, fileName;

        final int lastDotIndex = name.lastIndexOf('.');
        final int length = name.length();

        if (lastDotIndex > 0 && lastDotIndex < length)
        {
            extension = name.substring(lastDotIndex, length);
            fileName = name.substring(0, lastDotIndex);
        }
        else
        {
            extension = null;
            fileName = name;
        }

        return new FileParts()
        {
            @Override
            public String getExtension()
            {
                return extension;
            }

            @Override
            public String getName()
            {
                return fileName;
            }
        };
    }


    /**
     * Starts from the first file's parent directory and drops its last element until each later
     * file's path starts with it, e.g. /a/b/x.txt and /a/c/y.txt give /a; returns null for an
     * empty collection or when no common root exists.
     */
    public static Path getCommonRoot(final Collection<File> files)
    {
        Path commonRoot = null;

        for (File f : files)
        {
            if (commonRoot == null)
            {
                commonRoot = f.getParentFile().toPath();
            }
            else
            {
                Path filePath = f.toPath();

                while (!filePath.startsWith(commonRoot))
                {
                    commonRoot = commonRoot.getParent();
                    if (commonRoot == null)
                    {
                        return null;
                    }
                }
            }
        }

        return commonRoot;
    }

    /**
     * On Windows a\b becomes a/b; on Unix the string is unchanged.
     */
    public static String makeRelativePathCrossPlatform(final String platformSpecific)
    {
        return platformSpecific.replaceAll(SYSTEM_FILE_SEPERATOR, SERIALIZED_FILE_SEPARATOR);
    }

    /**
     * Reverses makeRelativePathCrossPlatform, e.g. a/b becomes a\b on Windows.
     */
    public static String makeCrossPlatformRelativePathPlatformSpecific(final String crossPlatform)
    {
        return crossPlatform.replaceAll(SERIALIZED_FILE_SEPARATOR, SYSTEM_FILE_SEPERATOR);
    }

    /**
     * FileWriter overwrites the file and encodes with the platform default charset.
     */
    public static void writeFile(final File file, final String fileContent) throws IOException
    {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file)))
        {
            bw.write(fileContent);
        }
    }

    /**
     * Maps the whole file read-only and decodes it with the default charset, matching writeFile; a
     * mapping cannot exceed Integer.MAX_VALUE bytes.
     */
    public static String readFile(final File file) throws IOException
    {
        String result;
        try (FileInputStream inputStream = new FileInputStream(file);
            FileChannel fileChannel = inputStream.getChannel())
        {

            final MappedByteBuffer buffer =
                fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());

            result = Charset.defaultCharset().decode(buffer).toString();
        }
        return result;
    }

    /**
     * Base name and extension as produced by splitName.
     */
    public interface FileParts
    {
        public String getExtension();

        public String getName();
    }
}
