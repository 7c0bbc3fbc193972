/*
 * Generic mutable pair. key and value start null and are replaced by the setters. It has no equals
 * or hashCode, so two pairs compare by identity.
 */
package pl.veltanex.mobile.tools.pojo;

public class KeyValuePair<K, V> {
	private K key;
	private V value;

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}
}
