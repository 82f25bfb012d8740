// Stand-in for the persistence runtime's class of the same name (see README): loads classes from
// the jars and folders of a class path.
package com.lutris.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class MultiClassLoader {

    private final ClassLoader parent;

    private URLClassLoader loader;

    public MultiClassLoader(ClassLoader parent) {
        this.parent = null == parent ? MultiClassLoader.class.getClassLoader() : parent;
    }

    public void setClassPath(String classPath) throws MalformedURLException {
        String[] parts = classPath.split(File.pathSeparator);
        URL[] urls = new URL[parts.length];
        for (int i = 0; i < parts.length; i++) {
            urls[i] = new File(parts[i]).toURI().toURL();
        }
        loader = new URLClassLoader(urls, parent);
    }

    public Class loadClass(String className) throws ClassNotFoundException {
        return (null == loader ? parent : loader).loadClass(className);
    }
}
