package cn.sysavex.wallet.client.framework.model;

/**
 * Item of a reply list that no screen reads; nothing reads its members, so it declares none.
 */
public class Category {
}
