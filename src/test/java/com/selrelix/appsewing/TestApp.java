/*
 * Runs as the application in tests. Each onCreate first restores the mutable statics of the app's
 * own classes, then stops the previous MES server replacement and starts a new one. It writes the
 * new server's URL under the endpoint key before handing over to App.onCreate. The statics are
 * found once, by walking the class directory that holds App.class, and their first values are kept
 * for every later start.
 */
package com.selrelix.appsewing;

import androidx.preference.PreferenceManager;

import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mesreplacement.MesServer;

/**
 * The app as the tests start it: each test gets the app's static state as a new process has it
 * and a fresh MES server replacement, whose address is written to the EndPoint setting before
 * the app starts.
 */
public class TestApp extends App {
    /**
     * Kept across app creations, so the next onCreate can stop the server the previous one
     * started.
     */
    static MesServer server;
    /**
     * Null until the first start. That call records each field's value here, and later calls write
     * these values back.
     */
    private static Map<Field, Object> initialStatics;

    @Override
    public void onCreate() {
        resetStatics();
        try {
            if (server != null) {
                server.stop();
            }
            server = MesServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(DefaultSharedPreferencesUtil.SP_ENDPOINT, server.url()).commit();
        super.onCreate();
    }

    /** Puts every static field of the app's classes back to the value it had at the first start. */
    private static void resetStatics() {
        try {
            if (initialStatics == null) {
                initialStatics = new HashMap<>();
                for (Field field : staticFields()) {
                    initialStatics.put(field, copy(field.get(null)));
                }
            } else {
                for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
                    entry.getKey().set(null, copy(entry.getValue()));
                }
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A collection or map comes back as a new, empty instance of its own class, whatever it held,
     * so one test's contents never reach the next. Other values come back as they are. A class
     * without a public no-argument constructor makes this throw, which ends in
     * IllegalStateException.
     */
    private static Object copy(Object value) throws ReflectiveOperationException {
        if (value instanceof java.util.Collection || value instanceof Map) {
            return value.getClass().getConstructor().newInstance();
        }
        return value;
    }

    private static List<Field> staticFields() throws IOException, URISyntaxException, ClassNotFoundException {
        // Four levels up from com/selrelix/appsewing/App.class is the root of the class directory.
        // toURI and Paths.get need App.class to be a file, not a jar entry.
        Path root = Paths.get(App.class.getResource("App.class").toURI()).getParent().getParent().getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString)
                    .filter(n -> (n.startsWith("com/selrelix/appsewing/") || n.startsWith("com/milerio/")) && n.endsWith(".class"))
                    .filter(n -> !n.matches(".*/R(\\$.*)?\\.class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        List<Field> fields = new java.util.ArrayList<>();
        for (String name : names) {
            // Initialising the class runs its static initialisers, so the recorded values are
            // those after class setup. Final and synthetic fields are skipped, and the rest are
            // made accessible so that private ones can be set.
            for (Field field : Class.forName(name, true, App.class.getClassLoader()).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
