package app.analytics;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;
import androidx.datastore.preferences.protobuf.Parser;

/**
 * One stored preference value: a boolean, float, int, long, string, string set, double or bytes,
 * exactly one of which is set (the value message of the preferences store).
 */
public final class ProgressItem extends GeneratedMessageLite implements MessageLiteOrBuilder {
    static final ProgressItem DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    private int bitField0_;
    private int valueCase_ = 0;
    private Object value_;

    static {
        ProgressItem defaultInstance = new ProgressItem();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ProgressItem.class, defaultInstance);
    }

    private ProgressItem() {
    }

    public static ProgressItem getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static void putBoolean(ProgressItem item, boolean value) {
        item.valueCase_ = 1;
        item.value_ = Boolean.valueOf(value);
    }

    static void putFloat(ProgressItem item, float value) {
        item.valueCase_ = 2;
        item.value_ = Float.valueOf(value);
    }

    static void putInt(ProgressItem item, int value) {
        item.valueCase_ = 3;
        item.value_ = Integer.valueOf(value);
    }

    static void putLong(ProgressItem item, long value) {
        item.valueCase_ = 4;
        item.value_ = Long.valueOf(value);
    }

    static void putString(ProgressItem item, String value) {
        value.getClass();
        item.valueCase_ = 5;
        item.value_ = value;
    }

    static void putStringSet(ProgressItem item, StringSetValueBuilder value) {
        item.value_ = (FileRecordsContract) value.build();
        item.valueCase_ = 6;
    }

    static void putDouble(ProgressItem item, double value) {
        item.valueCase_ = 7;
        item.value_ = Double.valueOf(value);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProgressItem();
            case NEW_BUILDER:
                return new PreferenceValueBuilder(0);
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {"value_", "valueCase_", "bitField0_", FileRecordsContract.class};
                String info = "\u0001\b\u0001\u0001\u0001\b\b\u0000\u0000\u0000\u0001\u103a\u0000\u0002\u1034\u0000\u0003\u1037\u0000\u0004\u1035\u0000\u0005\u103b\u0000\u0006\u103c\u0000\u0007\u1033\u0000\b\u103d\u0000";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (ProgressItem.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
