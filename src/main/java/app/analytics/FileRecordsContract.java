package app.analytics;

import androidx.datastore.preferences.protobuf.AbstractMessageLite;
import androidx.datastore.preferences.protobuf.GeneratedMessageLite;
import androidx.datastore.preferences.protobuf.Internal;
import androidx.datastore.preferences.protobuf.MessageLiteOrBuilder;
import androidx.datastore.preferences.protobuf.Parser;

import java.util.Set;

/**
 * A stored set of strings (the string set message of the preferences store).
 */
public final class FileRecordsContract extends GeneratedMessageLite implements MessageLiteOrBuilder {
    static final FileRecordsContract DEFAULT_INSTANCE;
    private static volatile Parser PARSER;

    private Internal.ProtobufList strings_ = GeneratedMessageLite.emptyProtobufList();

    static {
        FileRecordsContract defaultInstance = new FileRecordsContract();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(FileRecordsContract.class, defaultInstance);
    }

    private FileRecordsContract() {
    }

    static void addAllStrings(FileRecordsContract set, Set values) {
        if (!set.strings_.isModifiable()) {
            set.strings_ = GeneratedMessageLite.mutableCopy(set.strings_);
        }
        AbstractMessageLite.addAll(values, set.strings_);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FileRecordsContract();
            case NEW_BUILDER:
                return new StringSetValueBuilder(0);
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {"strings_"};
                String info = "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001a";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (FileRecordsContract.class) {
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
