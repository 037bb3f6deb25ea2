package unnamed;

import java.time.LocalDateTime;

import app.Startup;
import shop.Task;
import tobject.TResult;

/**
 * Task to load entries for an explicit date range
 */
class DateRangeTask extends Task {
   final LocalDateTime startTime;
   final LocalDateTime endTime;
   final int limit;
   final DataDialog owner;
   private static final String TEXTS[];

   static {
      String decoded[] = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\t';
      int offset = -1;

      outer:
      while (true) {
         int seed = 117;
         ++offset;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;

         while (true) {
            int currentMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int currentSeed = seed;
            // true once a character has been decoded and the end check is due
            boolean atCheck = charCount > 1;

            while (true) {
               if (atCheck) {
                  if (charCount <= index) {
                     String value = new String(chars).intern();
                     switch (currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           break;
                        }
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0006';
                        offset = -1;
                        break;
                     }

                     seed = 57;
                     ++offset;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }

                  atCheck = false;
                  continue;
               }

               int mask = currentSeed;
               int position = index;
               while (true) {
                  char current = chars[position];
                  int key;
                  switch (index % 7) {
                  case 0:
                     key = 100;
                     break;
                  case 1:
                     key = 114;
                     break;
                  case 2:
                     key = 119;
                     break;
                  case 3:
                     key = 20;
                     break;
                  case 4:
                     key = 57;
                     break;
                  case 5:
                     key = 38;
                     break;
                  default:
                     key = 122;
                     break;
                  }
                  chars[position] = (char) (current ^ (mask ^ key));
                  ++index;
                  if (currentSeed != 0) {
                     atCheck = true;
                     break;
                  }
                  mask = currentSeed;
                  position = currentSeed;
               }
            }
         }
      }

      TEXTS = decoded;
   }

   DateRangeTask(DataDialog owner, LocalDateTime startTime, LocalDateTime endTime, int limit) {
      this.owner = owner;
      this.startTime = startTime;
      this.endTime = endTime;
      this.limit = limit;
   }

   @Override
   protected void generate() {
      try {
         String type = this.owner.record.get(TEXTS[2]).toLowerCase();
         String name;
         if (type.contains(TEXTS[1]) || type.contains(TEXTS[5]) || type.contains(TEXTS[3])) {
            name = this.owner.record.get(TEXTS[4]) + TEXTS[6];
         } else {
            name = this.owner.record.get(TEXTS[0]);
         }

         String start = this.startTime.format(Startup.dateFormatter);
         String end = this.endTime.format(Startup.dateFormatter);
         this.owner.result = this.owner.service.load(name, start, end, this.limit, this.getMonitor());
      } catch (ServiceException e) {
         this.owner.result = new TResult();
         shop.Widgets.showError(e.getMessage());
      }
   }

   @Override
   protected void release() {
   }

   private static ServiceException wrapException(ServiceException exception) {
      return exception;
   }
}
