package app.analytics;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.MapFieldLite;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;
import androidx.datastore.preferences.protobuf.Parser;

import java.util.Map;

/**
 * All stored preferences as a map from key to value (the top-level message of the preferences
 * store).
 */
public final class DownloadContract extends GeneratedMessageLite implements MessageLiteOrBuilder {
    static final DownloadContract DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    private MapFieldLite preferences_ = MapFieldLite.emptyMapField();

    static {
        DownloadContract defaultInstance = new DownloadContract();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(DownloadContract.class, defaultInstance);
    }

    private DownloadContract() {
    }

    static Map mutablePreferences(DownloadContract map) {
        if (!map.preferences_.isMutable()) {
            map.preferences_ = map.preferences_.mutableCopy();
        }
        return map.preferences_;
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DownloadContract();
            case NEW_BUILDER:
                return new PreferencesBuilder(0);
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {"preferences_", PreferencesEntryDefaults.MAP_ENTRY_DEFAULT};
                String info = "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u00012";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (DownloadContract.class) {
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
