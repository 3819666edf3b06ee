/*
 * Empty class with no members, fields or methods, and no behaviour.
 */
package cn.galvadex.aviewer;

public final class MyApplication_ComponentTreeDeps {

}
