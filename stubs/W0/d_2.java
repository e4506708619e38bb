// Stand-in for the UMP consent SDK ConsentRequestParameters (and its Builder a_2); parameters are ignored.
package W0;

public class d_2 {
    private d_2() {}

    public static class a_2 {
        public a_2 b(W0.a_2 debugSettings) {
            return this;
        }

        public a_2 c(boolean underAgeOfConsent) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
