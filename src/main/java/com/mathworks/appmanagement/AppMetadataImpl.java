/*
 * Wraps a property map read from an app package and exposes it through typed getters, each of
 * which looks up the key an AppProperty constant supplies and casts the stored value. Image
 * entries hold encoded bytes that are decoded with ImageIO on every call, falling back to a stock
 * generic app icon or an empty icon when the bytes are absent or unreadable. The constructor
 * copies the map once, and getInfoMap hands out that copy itself.
 */
package com.mathworks.appmanagement;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.instutil.Arch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

class AppMetadataImpl implements AppMetadata
{
    private final Map<String, Object> map;
    /**
     * Indices into the scaled icon list, matching the loop order 0, 1, 2 in
     * PackagingApiImpl.getAppMetadata.
     */
    public static final int ICON64 = 0;
    public static final int ICON24 = 1;
    public static final int ICON16 = 2;

    AppMetadataImpl(Map<String, Object> aMap)
    {
        // A shallow copy: later changes to the caller's map don't show here, but the arrays and
        // lists stored as values are shared.
        map = new HashMap<String, Object>(aMap);
    }

    public String getName()
    {
        return (String)map.get(AppProperty.NAME.get());
    }

    public ImageIcon getIcon()
    {
        if (map.containsKey(AppProperty.ICON.get()) && map.get(AppProperty.ICON.get()) != null) {
            try {
                byte[] bytes = (byte[])map.get(AppProperty.ICON.get());
                // A decoding IOException is swallowed and the generic 24 icon is returned instead.
                return new ImageIcon(ImageIO.read(new ByteArrayInputStream(bytes)));
            } catch (IOException ignored) {
            }
        }
        return IconEnumerationUtils.getIcon("matlab_app_generic_icon_24");
    }

    public ImageIcon getScaledIcon(int aSize)
    {
        if (map.containsKey(AppProperty.SCALED_ICONS.get()) && map.get(AppProperty.SCALED_ICONS.get()) != null) {
            try {
                // aSize is used as a list index, so with scaled icons present it must be 0 to 2; a
                // null slot means that size was missing from the package and also leads to the
                // fallback.
                byte[] bytes = ((List<byte[]>)map.get(AppProperty.SCALED_ICONS.get())).get(aSize);
                if (bytes != null) {
                    return new ImageIcon(ImageIO.read(new ByteArrayInputStream(bytes)));
                }
            } catch (IOException ignored) {
            }
        }
        // Fallback name by index: ICON16 gives the 16 icon, ICON24 the 24 icon, and ICON64 or any
        // other value the 48 icon.
        return IconEnumerationUtils.getIcon("matlab_app_generic_icon_" + ((aSize == ICON16) ? "16" : ((aSize == ICON24) ? "24" : "48")));
    }

    public ImageIcon getScreenShot()
    {
        if (map.containsKey(AppProperty.SCREENSHOT.get()) && map.get(AppProperty.SCREENSHOT.get()) != null) {
            try {
                byte[] bytes = (byte[])map.get(AppProperty.SCREENSHOT.get());
                return new ImageIcon(ImageIO.read(new ByteArrayInputStream(bytes)));
            } catch (IOException ignored) {
            }
        }
        return new ImageIcon();
    }

    public String getGuid()
    {
        return (String)map.get(AppProperty.GUID.get());
    }

    public String getEntryPoint()
    {
        return (String)map.get(AppProperty.ENTRY_POINT.get());
    }

    public String getVersion()
    {
        return (String)map.get(AppProperty.VERSION.get());
    }

    public String getSummary()
    {
        return (String)map.get(AppProperty.SUMMARY.get());
    }

    public String getDescription()
    {
        return (String)map.get(AppProperty.DESCRIPTION.get());
    }

    public String getAuthorName()
    {
        return (String)map.get(AppProperty.AUTHOR.get());
    }

    public String getAuthorContact()
    {
        return (String)map.get(AppProperty.AUTHOR_CONTACT.get());
    }

    public String getAuthorOrganization()
    {
        return (String)map.get(AppProperty.AUTHOR_ORGANIZATION.get());
    }

    public int getAuthorCopyrightYear()
    {
        // Unboxes the stored Integer, so the entry must be present; a missing year fails here with
        // a NullPointerException instead of returning 0.
        return (Integer)map.get(AppProperty.AUTHOR_COPYRIGHT_YEAR.get());
    }

    public String getAuthorCopyrightOwner()
    {
        return (String)map.get(AppProperty.AUTHOR_COPYRIGHT_OWNER.get());
    }

    public Arch[] getSupportedPlatforms()
    {
        String[] platformNames = (String[])map.get(AppProperty.PLATFORMS.get());
        Collection<Arch> platfroms = new ArrayList<Arch>();
        // Each name is matched case-insensitively against Arch.getString and the first matching
        // constant is kept; names that match none are dropped, so the result can be shorter than
        // the stored array.
        for (String name : platformNames) {
            for (Arch arch : Arch.values()) {
                if (arch.getString().equalsIgnoreCase(name)) {
                    platfroms.add(arch);
                    break;
                }
            }
        }
        return platfroms.toArray(new Arch[platfroms.size()]);
    }

    public ProductDependency[] getRequiredProducts()
    {
        HashMap[] rawArray = (HashMap[])map.get(AppProperty.DEPENDENCIES.get());
        Collection<ProductDependency> array = new ArrayList<ProductDependency>();
        // Each dependency map is read by value position, not by key: position 0 is the product id
        // with single quotes stripped, 1 the version and 2 the product name. For example '42'
        // becomes 42; a non-numeric id throws NumberFormatException.
        for (HashMap entry : rawArray) {
            Object[] values = entry.values().toArray();
            int id = Integer.parseInt(((String)values[0]).replaceAll("'", ""));
            String version = (String)values[1];
            String productName = (String)values[2];
            array.add(new ProductDependencyImpl(productName, version, id));
        }
        return array.toArray(new ProductDependency[array.size()]);
    }

    public String[] getAppEntries()
    {
        return (String[])map.get(AppProperty.APP_ENTRIES.get());
    }

    public String getCreatedByMatlabRelease()
    {
        return (String)map.get(AppProperty.RELEASE.get());
    }

    public Map<String, Object> getInfoMap()
    {
        // Returns the internal copy itself, so changes made through it alter what the getters
        // return.
        return map;
    }
}
