/*
 * Runnable base class whose run does nothing until a subclass overrides it.
 */
package com.prilaro.magicintuition.common.tasks;

public abstract class BaseTask implements Runnable {

    public BaseTask() {
    }

    @Override
    public void run() {}
}
