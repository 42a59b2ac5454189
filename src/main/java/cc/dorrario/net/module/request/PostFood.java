/*
 * Request body for one food entry: its id, unit type and weight, exposed as public fields and as
 * getters and setters.
 */
package cc.dorrario.net.module.request;

public class PostFood {

    public String _id;
    public int unitType;
    public float weight;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }


}
