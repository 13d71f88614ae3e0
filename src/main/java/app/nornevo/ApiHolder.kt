/*
 * One shared LazyValue over ApiFactory.instance, built when ApiHolder is first touched.
 */
package app.nornevo

object ApiHolder {
    val instance: LazyValue = object : LazyValue(ApiFactory.instance) {}
}
