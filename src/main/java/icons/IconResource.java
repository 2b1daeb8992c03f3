/*
 * Mutable pair of resource name and type; Example passes a package-qualified name.
 */
package icons;

// A resource by name and type, such as "ic_notification" and "drawable".
public class IconResource {
    public String name;
    public String type;
}
