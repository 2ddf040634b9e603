/*
 * Holds a user's id plus two values kept as strings, limite and amount, all set once in the
 * constructor and read back through getters.
 */
package com.welderix.tv.popular.Entities;

public class User {
    private String id;
    private String limite;
    private String amount;

    public User(String id, String limite, String amount) {
        this.id = id;
        this.limite = limite;
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public String getLimite() {
        return limite;
    }

    public String getAmount() {
        return amount;
    }
}
