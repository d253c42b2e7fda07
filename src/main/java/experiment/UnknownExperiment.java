/*
 * Placeholder for an id missing from the registry's known list. equals and hashCode use only the
 * id, so a fresh instance finds the stored one in a Hashtable.
 */
package experiment;

class UnknownExperiment extends BaseExperiment {
    private final int id;

    UnknownExperiment(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, it never equals another experiment class with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (this.id != ((UnknownExperiment) o).id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
