/*
 * Base for requests: Gson serializes a subclass's instance fields into the JSON posted to getUrl.
 */
package org.cocos2dx.javascript.net;

import java.lang.reflect.Type;

public abstract class BaseCommand {
    /**
     * URL
     */
    public abstract String getUrl();

    /**
     * 类型
     * @return 返回本命令返回类型
     */
    public Type getRespType() {
        return Object.class;
    }
}
