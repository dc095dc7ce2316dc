/*
 * Wraps one untyped HashMap that the constructor creates empty whatever kind is passed; two static
 * fields, one of them volatile, can each hold an instance.
 */
package engine;

import java.util.HashMap;

/**
 * 全局注册表
 * 条目保存在 HashMap 中
 */
public final class EngineRegistry {
    public static volatile EngineRegistry instance;
    public static EngineRegistry secondaryInstance;
    public final HashMap entries;

    public EngineRegistry(int kind) {
        // 两种用法的初始化方式相同
        switch (kind) {
            case 1:
                entries = new HashMap<>();
                return;
            default:
                entries = new HashMap<>();
                return;
        }
    }
}
