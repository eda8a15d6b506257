/*
 * A named integer whose names "money" and "exp" are bound: every read returns Hero.gold or 0 for
 * them. Other names return whatever value was last stored.
 */
package unnamed;

public final class Variable implements Attribute
{
    private String[] keys;
    public String name;
    private int value;

    /**
     * Only the keys at index 1 and 3 are live: money always reads Hero.gold, and exp always
     * reads 0. Other names keep the given value.
     */
    public Variable(String _name, int _value)
    {
        String[] bindings = new String[]
        {
            "\u5F53\u524D\u5730\u56FE\u7F16\u53F7", "\u91D1\u94B1", "\u7B49\u7EA7", "\u7ECF\u9A8C"
        };
        keys = new String[]
        {
            "curMapNo", "money", "lv", "exp"
        };
        name = _name;
        value = _value;

        for (int index = 0; index < keys.length; index++) {
            if (!_name.equals(keys[index])) continue;

            switch(index) {
            case 1:
                value = Hero.gold;
                break;

            case 3:
                value = 0;
                break;
            }
        }
    }

    public final int getValue()
    {
        // The binding is applied on every read. For "money" or "exp", a value stored by setValue
        // is overwritten here before it is returned.
        for (int index = 0; index < keys.length; index++) {
            if (!name.equals(keys[index])) continue;

            switch (index) {
            case 1:
                value = Hero.gold;
                break;

            case 3:
                value = 0;
                break;
            }
        }

        return value;
    }

    public final void setValue(int _value)
    {
        value = _value;
        for (int index = 0; index < keys.length; index++)
            if (name.equals(keys[index]));
    }

    public final String toString()
    {
        // The text uses the stored value without refreshing it. After Hero.gold changes, a "money"
        // variable shows the old amount until getValue runs.
        return name + " " + value;
    }
}
