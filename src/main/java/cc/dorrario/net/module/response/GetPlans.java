/*
 * Plan overview response, read through public fields at the stage level and through getters at the
 * training level. Each training gives its name, a minute count, a date string and a validateTrain
 * flag.
 */
package cc.dorrario.net.module.response;

import java.util.List;

/**
 * The plan overview, in stages. Each stage lists its trainings.
 */
public class GetPlans {

    public List<PlanEntity> plans;

    public static class PlanEntity {
        public String title;
        public String description;
        public String imageUrl;
        public List<TrainEntity> trains;

        public static class TrainEntity {
            private String name;
            private int minute;
            private String date;
            private boolean validateTrain;

            public String getName() {
                return name;
            }

            public int getMinute() {
                return minute;
            }

            public String getDate() {
                return date;
            }

            public boolean isValidateTrain() {
                return validateTrain;
            }
        }
    }
}
