package app.model;

public final class NamedCondition extends BaseCondition implements Condition {

    String name;

    public NamedCondition(String name) {
        this.name = name;
    }

}
