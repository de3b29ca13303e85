/*
 * An abstract Thread subclass that adds no members of its own.
 */
package app.hotfix;

public abstract class TaskThread extends Thread {
}
