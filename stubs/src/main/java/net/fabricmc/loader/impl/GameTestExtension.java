// Part of the stand-in loader (not Fabric's code): runs JUnit test methods inside the booted game.
// JUnit loads a test class with the application class loader, where game and mod classes are not
// transformed; this extension skips that invocation and calls the same method on the copy of the
// class that the transforming loader defines, so every test sees the mixins applied. A test class
// must therefore keep game classes out of its field initialisers and static state. Each test JVM
// gets a config directory of its own, empty when the game boots.
package net.fabricmc.loader.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

public final class GameTestExtension implements InvocationInterceptor, AfterEachCallback {
    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    @Override
    public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call, ExtensionContext context) throws Throwable {
        runInGame(invocation, call, context);
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call, ExtensionContext context) throws Throwable {
        runInGame(invocation, call, context);
    }

    @Override
    public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call, ExtensionContext context) throws Throwable {
        runInGame(invocation, call, context);
    }

    @Override
    public void afterEach(ExtensionContext context) {
        instances.remove(context.getUniqueId());
    }

    private void runInGame(Invocation<Void> invocation, ReflectiveInvocationContext<Method> call, ExtensionContext context) throws Throwable {
        invocation.skip();
        if (System.getProperty("fabric.configDir") == null)
            System.setProperty("fabric.configDir", java.nio.file.Files.createTempDirectory("config").toString());
        ClassLoader loader = StandInLoader.boot();
        Thread.currentThread().setContextClassLoader(loader);
        Class<?> gameCopy = Class.forName(call.getTargetClass().getName(), true, loader);
        Object instance = instances.computeIfAbsent(context.getUniqueId(), id -> newInstance(gameCopy));
        Method method = gameCopy.getDeclaredMethod(call.getExecutable().getName(), call.getExecutable().getParameterTypes());
        method.setAccessible(true);
        try {
            method.invoke(instance, call.getArguments().toArray());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName() + " in the game", e);
        }
    }
}
