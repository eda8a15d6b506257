/*
 * Prints one fixed console line for each entry in attributes, then one for each entry in objects,
 * and changes no state.
 */
package unnamed;

public final class AttributeUpdater
{
    public Bonus[] items;
    public ObjectType[] attributes;
    public Event[] objects;

    public final void warnUnsupported()
    {
        for (int index = 0; index < attributes.length; index++)
            System.out.println("暂不支持属性更改。");

        for (int j = 0; j < objects.length; j++)
            System.out.println("TODO \u5C1A\u672A\u7F16\u5199");
    }

}
