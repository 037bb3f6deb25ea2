package unnamed;

import app.App;
import app.AppLogger;
import app.Resources;
import app.Startup;

import java.io.InputStream;
import java.net.InetAddress;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import shop.DateFormats;
import shop.func.FormatUtil;
import shop.func.MailSender;
import shop.func.MyShop;

import tobject.TObject;
import tobject.TResult;

public class ReportJob {
   private DataGateway dataSource;
   private final LocalDateTime timestamp;
   private final TObject config;
   private final TObject input;
   private final TObject results;
   private static final String[] strings;

   // decodes the packed string table
   static {
      String[] table = new String[243];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\b';
      int position = -1;

      decode:
      while (true) {
         int key = 95;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int section = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            // a chunk of at most one character is decoded once without a bounds check
            boolean checkBounds = chars.length > 1;
            while (!checkBounds || index < chars.length) {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 125;
                     break;
                  case 1:
                     mask = 3;
                     break;
                  case 2:
                     mask = 111;
                     break;
                  case 3:
                     mask = 39;
                     break;
                  case 4:
                     mask = 37;
                     break;
                  case 5:
                     mask = 105;
                     break;
                  default:
                     mask = 41;
                     break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
               checkBounds = true;
            }

            String value = new String(chars).intern();
            switch (section) {
               case 0:
                  table[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }
                  strings = table;
                  break decode;
               default:
                  table[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue decode;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\u000e';
                  position = -1;
                  break;
            }

            key = 117;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            section = 0;
         }
      }
   }

   public ReportJob(TObject input) {
      boolean live = ShopSyncTask.isLive();
      results = new TObject();
      this.input = input;

      for (Element element : Objects.requireNonNull(MyShop.parseXml(input.get(strings[82])), strings[139]).getRootElement().getChildren()) {
         String name = element.getName();
         if (element.getAttributeValue(strings[141]) != null) {
            String enabled = element.getAttributeValue(strings[12]);
            results.put(strings[30] + name, enabled);
         }

         String value = element.getAttributeValue(strings[147]);
         results.put(name, value);
         if (!live) {
            break;
         }
      }

      config = DateFormats.lookup(input.getInt(strings[109]));
      timestamp = LocalDateTime.now();
   }

   /** definition: a report definition as the report form stored it (with its ID). */
   public static ReportJob of(TObject definition, TObject server) {
      TObject values = XmlMapper.createDefaults();
      definition.forEach((key, value) -> values.put(key, value.stringValue));
      String xml = XmlMapper.toXml(values);
      TObject input = definition.clone();
      input.put(strings[82], xml).put(strings[153], xml).put(strings[109], server.get("id")).put(strings[146], definition.get("ID"));
      return new ReportJob(input);
   }

   private void cacheAccountName(String accountId) {
      if (!XmlMapper.table.containsKey(accountId)) {
         String accountName = dataSource.findAccountName(accountId);
         if (accountName != null) {
            XmlMapper.table.put(accountId, accountName);
         }
      }
   }

   private ArrayList<String> readAccountIds(String configXml) {
      boolean dryRun = ShopSyncTask.isDryRun();
      Document doc = MyShop.parseXml(configXml);
      ArrayList<String> accountIds = new ArrayList<>();

      for (Element element : Objects.requireNonNull(doc, strings[213]).getRootElement().getChild(strings[27]).getChildren(strings[91])) {
         String accountId = element.getText();
         accountIds.add(accountId);
         this.cacheAccountName(accountId);
         if (dryRun) {
            break;
         }
      }

      return accountIds;
   }

   private Document createDocument(boolean isError) {
      Document document = new Document(new Element(strings[221]));
      Element rootElement = document.getRootElement();
      rootElement.addContent(new Element(strings[99]).addContent(isError ? "" : ""));
      rootElement.addContent(new Element(strings[171]).addContent(Startup.basePath));
      rootElement.addContent(new Element(strings[57]).addContent(Startup.osVersion));
      rootElement.addContent(new Element(strings[103]).addContent(Startup.osArch));
      rootElement.addContent(new Element(strings[62]).addContent(this.timestamp.format(Startup.dateFormatter)));
      rootElement.addContent(new Element(strings[239]).addContent(this.config.get(strings[71])));
      rootElement.addContent(new Element(strings[208]).addContent(this.config.get(strings[199])));
      InetAddress externalAddress = Startup.getExternalAddress();
      if (externalAddress != null) {
         rootElement.addContent(new Element(strings[217]).addContent(externalAddress.getHostName()));
         rootElement.addContent(new Element(strings[83]).addContent(externalAddress.getHostAddress()));
      }

      rootElement.addContent(new Element(strings[174]).addContent(strings[152]));
      rootElement.addContent(new Element(strings[21]).addContent(System.getProperty(strings[190])));
      return document;
   }

   private void saveReport(String fileName, Document doc) {
      sendReport(new XMLOutputter(Format.getCompactFormat()).outputString(doc), fileName);
   }

   private void reportStatus() {
      String fileName = strings[237];
      if (results.getBool(fileName)) {
         boolean isError = !MyShop.checkSocket(this.config.get(strings[35]), this.config.getInt(strings[93]), 5000);
         Document rootDocument = this.createDocument(isError);
         if (this.dispatch(fileName, "", isError)) {
            Element child = new Element(strings[48]);
            String host = this.config.get(strings[73]);
            int port = this.config.getInt(strings[187]);
            String status = isError ? strings[105] : strings[111];
            String message = strings[207] + host + "" + port + strings[223] + status;
            child.addContent(new Element(strings[161]).addContent(message));
            rootDocument.getRootElement().addContent(child);
            this.saveReport(fileName, rootDocument);
         }
      }
   }

   private void reportUsage() throws ServiceException {
      String fileName = strings[9];
      if (this.results.getBool(fileName)) {
         TObject storageSpace = this.dataSource.getStorageSpace(true);
         if (storageSpace.hasKey(strings[172])) {
            boolean isError = storageSpace.getDouble(strings[77]) > this.results.getInt(strings[148]);
            Document rootDocument = this.createDocument(isError);
            if (this.dispatch(fileName, "", isError)) {
               Element child = new Element(strings[224]);
               String status = isError ? strings[98] : strings[16];
               int maxValue = this.results.getInt(strings[44]);
               String summary = strings[87] + status + strings[234] + maxValue + strings[189];
               child.addContent(new Element(strings[53]).addContent(summary));
               child.addContent(new Element(strings[12]).addContent(this.results.get(strings[44])));
               Double usedSpaceMb = storageSpace.getRounded(strings[77], 1);
               child.addContent(new Element(strings[4]).addContent(usedSpaceMb + strings[123]));
               child.addContent(new Element(strings[204])
                  .addContent(FormatUtil.formatSize(storageSpace.get(strings[28]), FormatUtil.MB)));
               child.addContent(new Element(strings[88]).addContent(storageSpace.get(strings[60])));
               rootDocument.getRootElement().addContent(child);
               this.saveReport(fileName, rootDocument);
            }
         }
      }
   }

   private void reportCapacity() throws ServiceException {
      String fileName = strings[102];
      if (this.results.getBool(fileName)) {
         TObject usageJournal = this.dataSource.getUsageJournal(true);
         if (usageJournal.hasKey(strings[130])) {
            boolean isError = usageJournal.getDouble(strings[241]) > this.results.getInt(strings[69]);
            Document rootDocument = this.createDocument(isError);
            if (this.dispatch(fileName, "", isError)) {
               Element child = new Element(strings[164]);
               String status = isError ? strings[238] : strings[226];
               int maxValue = this.results.getInt(strings[11]);
               String capacity = strings[5] + status + strings[192] + maxValue + strings[123];
               child.addContent(new Element(strings[161]).addContent(capacity));
               child.addContent(new Element(strings[12]).addContent(this.results.get(strings[11])));
               Double usagePercent = usageJournal.getRounded(strings[241], 1);
               child.addContent(new Element(strings[133]).addContent(usagePercent + strings[123]));
               rootDocument.getRootElement().addContent(child);
               this.saveReport(fileName, rootDocument);
            }
         }
      }
   }

   private void reportRecords() throws ServiceException {
      boolean debug = ShopSyncTask.isDryRun();
      String fileName = strings[10];
      if (this.results.getBool(strings[230])) {
         List<TObject> members = this.dataSource.getMembers();
         Iterator iterator = members.iterator();

         while (iterator.hasNext()) {
            TObject member = (TObject)iterator.next();
            if (!member.isEmptyValue(strings[101])) {
               String accountId = (member.get(strings[178]) + "" + member.get(strings[67])).toLowerCase();
               boolean isError = !member.valueEqualsAny(strings[66], new String[]{strings[195]});
               Document rootDocument = this.createDocument(isError);
               if (this.dispatch(strings[230], accountId, isError)) {
                  Element child = new Element(strings[80]);
                  child.addContent(new Element(strings[161]).addContent(isError ? strings[188] : strings[240]));
                  child.addContent(new Element(strings[136]).addContent(member.get(strings[136])));
                  child.addContent(new Element(strings[22]).addContent(member.get(strings[22])));
                  child.addContent(new Element(strings[36]).addContent(member.get(strings[95])));
                  child.addContent(new Element(strings[51]).addContent(member.get(strings[15])));
                  rootDocument.getRootElement().addContent(child);
                  this.saveReport(strings[230], rootDocument);
               }
            }

            if (debug) {
               break;
            }
         }
      }
   }

   private void reportEntries() throws ServiceException {
      boolean debug = ShopSyncTask.isLive();
      String fileName = strings[24];
      if (this.results.getBool(strings[169])) {
         List<TObject> entries = this.dataSource.getEntries();
         Iterator iterator = entries.iterator();

         while (iterator.hasNext()) {
            TObject entry = (TObject)iterator.next();
            String accountId = entry.get(strings[222]).toLowerCase();
            boolean isError = !entry.valueEqualsAny(strings[42], new String[]{strings[145]});
            Document rootDocument = this.createDocument(isError);
            if (!entry.isEmptyValue(strings[132]) && this.dispatch(strings[169], accountId, isError)) {
               Element child = new Element(strings[14]);
               child.addContent(new Element(strings[161]).addContent(isError ? strings[38] : strings[45]));
               child.addContent(new Element(strings[7]).addContent(entry.get(strings[66])));
               child.addContent(new Element(strings[56]).addContent(entry.get(strings[63])));
               child.addContent(new Element(strings[170]).addContent(entry.get(strings[212])));
               child.addContent(new Element(strings[142]).addContent(entry.get(strings[209])));
               child.addContent(new Element(strings[180]).addContent(entry.get(strings[2])));
               child.addContent(new Element(strings[115]).addContent(entry.get(strings[178])));
               child.addContent(new Element(strings[233]).addContent(entry.get(strings[194])));
               rootDocument.getRootElement().addContent(child);
               this.saveReport(strings[169], rootDocument);
            }

            if (!debug) {
               break;
            }
         }
      }
   }

   private void reportRecent() throws ServiceException {
      boolean debug = ShopSyncTask.isLive();
      String fileName = strings[231];
      if (this.results.getBool(strings[144])) {
         List<TObject> entries = this.dataSource.getRecentEntries(Startup.minThreads * 60 + 5);
         Iterator iterator = entries.iterator();

         while (iterator.hasNext()) {
            TObject entry = (TObject)iterator.next();
            Document rootDocument = this.createDocument(true);
            Element child = new Element(strings[46]);
            child.addContent(new Element(strings[161]).addContent(strings[85]));
            child.addContent(new Element(strings[37]).addContent(entry.get(strings[118])));
            child.addContent(new Element(strings[104]).addContent(entry.get(strings[126])));
            child.addContent(new Element(strings[228]).addContent(entry.get(strings[143])));
            child.addContent(new Element(strings[220]).addContent(entry.get(strings[220])));
            child.addContent(new Element(strings[186]).addContent(entry.get(strings[216])));
            child.addContent(new Element(strings[202]).addContent(entry.get(strings[107])));
            child.addContent(new Element(strings[25]).addContent(entry.get(strings[122])));
            rootDocument.getRootElement().addContent(child);
            this.saveReport(strings[144], rootDocument);
            if (!debug) {
               break;
            }
         }
      }
   }

   private void reportOrders() throws ServiceException {
      boolean debug = ShopSyncTask.isDryRun();
      if (this.dataSource.isAvailable(strings[157])) {
         String fileName = strings[112];
         if (this.results.getBool(strings[31])) {
            List<TObject> orders = this.dataSource.getOrders(Startup.minThreads * 60 + 5);
            Iterator iterator = orders.iterator();

            while (iterator.hasNext()) {
               TObject order = (TObject)iterator.next();
               if (!order.isEmptyValue(strings[6])) {
                  Document rootDocument = this.createDocument(true);
                  Element child = new Element(strings[119]);
                  child.addContent(new Element(strings[161]).addContent(strings[134]));
                  child.addContent(new Element(strings[175]).addContent(order.get(strings[0])));
                  child.addContent(new Element(strings[106]).addContent(order.get(strings[193])));
                  child.addContent(new Element(strings[125]).addContent(order.get(strings[160])));
                  child.addContent(new Element(strings[33]).addContent(order.get(strings[156])));
                  rootDocument.getRootElement().addContent(child);
                  this.saveReport(strings[31], rootDocument);
               }

               if (debug) {
                  break;
               }
            }
         }
      }
   }

   private void reportResults() throws ServiceException {
      String fileName = strings[74];
      boolean debug = ShopSyncTask.isDryRun();
      if (this.results.getBool(strings[131])) {
         Document rootDocument = this.createDocument(true);
         TResult resultList = this.dataSource.getResults();
         if (!resultList.isEmpty2()) {
            Element listElement = new Element(strings[108]);
            Iterator iterator = resultList.iterator();

            while (iterator.hasNext()) {
               TObject result = (TObject)iterator.next();
               Element item = new Element(strings[89]);
               item.addContent(new Element(strings[40]).addContent(result.get(strings[23])));
               item.addContent(new Element(strings[121]).addContent(result.get(strings[41])));
               listElement.addContent(item);
               if (debug) {
                  break;
               }
            }

            rootDocument.getRootElement().addContent(listElement);
            this.saveReport(strings[131], rootDocument);
         }
      }
   }

   private void reportCounts() throws ServiceException {
      String fileName = strings[64];
      boolean debug = ShopSyncTask.isDryRun();
      if (this.results.getBool(strings[151])) {
         List<TObject> counts = this.dataSource.getCounts();
         Iterator iterator = counts.iterator();

         while (iterator.hasNext()) {
            TObject count = (TObject)iterator.next();
            String accountId = count.get(strings[26]).toLowerCase();
            int ancestorTotal = count.isEmptyValue(strings[3]) ? 0 : count.getInt(strings[206]);
            int descendantTotal = count.isEmptyValue(strings[43]) ? 0 : count.getInt(strings[182]);
            boolean isError = ancestorTotal + descendantTotal > this.results.getInt(strings[232]);
            Document rootDocument = this.createDocument(isError);
            if (this.dispatch(strings[151], accountId, isError)) {
               Element child = new Element(strings[52]);
               child.addContent(new Element(strings[12]).addContent(this.results.get(strings[59])));
               String level = isError ? strings[238] : strings[226];
               int maxValue = this.results.getInt(strings[59]);
               String objectSummary = strings[235] + level + strings[192] + maxValue;
               child.addContent(new Element(strings[161]).addContent(objectSummary));
               child.addContent(new Element(strings[76]).addContent(count.get(strings[76])));
               child.addContent(new Element(strings[205]).addContent(count.get(strings[166])));
               child.addContent(new Element(strings[210]).addContent(count.get(strings[124])));
               child.addContent(new Element(strings[177]).addContent(count.get(strings[211])));
               rootDocument.getRootElement().addContent(child);
               this.saveReport(strings[151], rootDocument);
            }

            if (debug) {
               break;
            }
         }
      }
   }

   private void reportMessages(String userCsv) throws ServiceException {
      String fileName = strings[219];
      boolean debug = ShopSyncTask.isLive();
      if (this.results.getBool(strings[70])) {
         Document rootDocument = this.createDocument(true);
         ArrayList<String> conversationIds = new ArrayList<>();
         this.readAccountIds(userCsv).forEach(part -> conversationIds.add(part.replaceAll(strings[86], "")));
         if (conversationIds.isEmpty()) {
            return;
         }

         TResult messages = this.dataSource.getMessages(Startup.minThreads * 60 + 5, String.join("", conversationIds));
         if (messages.isEmpty2()) {
            return;
         }

         boolean hasConversations = false;
         Element messageList = new Element(strings[218]).setAttribute(strings[29], Integer.toString(Startup.minThreads));
         StringBuilder userList = new StringBuilder();
         Iterator iterator = messages.iterator();

         while (iterator.hasNext()) {
            TObject message = (TObject)iterator.next();
            if (!message.isEmptyValue(strings[161])) {
               Element conversation = new Element(strings[161]);
               conversation.addContent(new Element(strings[163]).addContent(message.get(strings[116])));
               conversation.addContent(new Element(strings[18]).addContent(message.get(strings[229])));
               conversation.addContent(new Element(strings[161]).addContent(message.get(strings[161])));
               messageList.addContent(conversation);
               if (!userList.toString().contains(message.get(strings[191]))) {
                  userList.append(" ").append(message.get(strings[17]));
               }

               hasConversations = true;
            }

            if (!debug) {
               break;
            }
         }

         if (hasConversations) {
            rootDocument.getRootElement().addContent(messageList);
            this.saveReport(strings[70], rootDocument);
         }
      }
   }

   private void reportVersion() throws ServiceException {
      String fileName = strings[227];
      if (this.results.getBool(strings[120])) {
         int expectedVersion = this.results.getInt(strings[49]);
         int actualVersion = this.dataSource.getVersion();
         boolean isError = actualVersion > expectedVersion;
         Document rootDocument = this.createDocument(isError);
         if (this.dispatch(strings[120], "", isError)) {
            Element child = new Element(strings[200]);
            String status = isError ? strings[238] : strings[226];
            String description = strings[176] + actualVersion + strings[158] + status + strings[192] + expectedVersion;
            child.addContent(new Element(strings[161]).addContent(description));
            child.addContent(new Element(strings[12]).addContent(this.results.get(strings[242])));
            child.addContent(new Element(strings[32]).addContent(String.valueOf(actualVersion)));
            rootDocument.getRootElement().addContent(child);
            this.saveReport(strings[120], rootDocument);
         }
      }
   }

   private void reportItems() throws ServiceException {
      String fileName = strings[117];
      boolean debug = ShopSyncTask.isDryRun();
      if (this.results.getBool(strings[75])) {
         List<TObject> itemDetails = this.dataSource.getItems();
         Iterator iterator = itemDetails.iterator();

         while (iterator.hasNext()) {
            TObject item = (TObject)iterator.next();
            int threshold = this.results.getInt(strings[54]);
            String label = item.get(strings[1]);
            int inventoryCount = item.getInt(strings[61]);
            boolean isError = inventoryCount < threshold;
            String alertName = strings[159] + label;
            Document rootDocument = this.createDocument(isError);
            if (this.dispatch(alertName, "", isError)) {
               Element child = new Element(strings[185]);
               String description = strings[128] + inventoryCount + strings[137] + label + " " + (isError ? strings[226] : strings[238]) + strings[192] + threshold;
               child.addContent(new Element(strings[161]).addContent(description));
               child.addContent(new Element(strings[12]).addContent(this.results.get(strings[55])));
               child.addContent(new Element(strings[181]).addContent(item.get(strings[150])));
               rootDocument.getRootElement().addContent(child);
               this.saveReport(alertName, rootDocument);
            }

            if (debug) {
               break;
            }
         }
      }
   }

   // Records the alert state and tells whether a report should be sent for it.
   private boolean dispatch(String fileName, String userId, boolean isError) {
      TResult sourceResult = Startup.sessionStore.findAlert(this.config.getInt(strings[39]), fileName, userId);
      if (!sourceResult.isEmpty2() && isError) {
         return false;
      } else if (sourceResult.isEmpty2() && isError) {
         Startup.sessionStore.insertAlert(this.config.getInt(strings[58]), fileName, userId);
         return true;
      } else if (!sourceResult.isEmpty2()) {
         Startup.sessionStore.removeAlert(this.config.getInt(strings[58]), fileName, userId);
         return true;
      } else {
         return false;
      }
   }

   public void run() {
      if (this.config == null) {
         return;
      }

      this.reportStatus();

      try {
         this.dataSource = new DataGateway(this.config);
         this.dataSource.connect(false);
      } catch (ServiceException e) {
         return;
      }

      try {
         this.reportOrders();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[140]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[79]);
      }

      try {
         String userCsv = this.input.get(strings[153]);
         this.reportMessages(userCsv);
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[138]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[215]);
      }

      try {
         this.reportRecent();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[179]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[65]);
      }
   }

   public void runAll() {
      try {
         this.reportVersion();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[197]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[165]);
      }

      try {
         this.reportUsage();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[162]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[225]);
      }

      try {
         this.reportCapacity();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[19]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[167]);
      }

      try {
         this.reportRecords();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[236]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[127]);
      }

      try {
         this.reportEntries();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[135]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[78]);
      }

      try {
         this.reportItems();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[13]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[68]);
      }

      try {
         this.reportCounts();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[92]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[81]);
      }

      try {
         this.reportResults();
      } catch (ServiceException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[90]);
      } catch (NullPointerException e) {
         AppLogger.LOGGER_COLL.write(Level.SEVERE, strings[114]);
      }
   }

   private void sendReport(String xml, String reportName) {
      boolean logWrites = ShopSyncTask.isLive();
      TObject smtpProfile = this.selectSource();
      String footerFileName = input.getBool(strings[8]) ? strings[96] : strings[173];
      InputStream htmlStream = Resources.class.getResourceAsStream(strings[84] + footerFileName);
      smtpProfile.put(strings[129], !this.input.getBool(strings[34]));
      StringBuilder htmlBuilder = new StringBuilder();
      htmlBuilder.append(MyShop.transform(MyShop.parseXml(xml), htmlStream));
      if (!smtpProfile.isEmpty() && !input.isEmptyValue(strings[94])) {
         for (TObject recipient : Startup.sessionStore.getRecipients(input.getInt(strings[146]))) {
            this.appendSection(
               smtpProfile, recipient.get(strings[149]), htmlBuilder
            );
            if (!logWrites) {
               break;
            }
         }
      }

      if (this.input.getInt(strings[34]) == 0) {
         htmlBuilder.setLength(0);
         htmlBuilder.append(MyShop.transform(MyShop.parseXml(xml), App.class.getResourceAsStream(strings[203])));
      }

      Startup.sessionStore.sendMail(2, this.input.get(strings[196]), htmlBuilder, this.input.get(strings[183]), reportName, false
      );
   }

   private TObject selectSource() {
      TObject mailTo = Startup.sessionStore.getSettings(strings[214]);
      TObject mailWith = Startup.sessionStore.getSettings(strings[154]);
      if (mailTo.isEmptyValue(strings[97]) && mailWith.isEmptyValue(strings[113])) {
         AppLogger.LOGGER_COLL.write(Level.WARNING, strings[47]);
         return TObject.EMPTY;
      } else if (!mailTo.getBool(strings[155]) && !mailWith.getBool(strings[184])) {
         AppLogger.LOGGER_COLL.write(Level.WARNING, strings[110]);
         return TObject.EMPTY;
      } else {
         return mailTo.getBool(strings[198]) ? mailTo : mailWith;
      }
   }

   private boolean appendSection(TObject smtp, String userId, StringBuilder sectionBuilder) {
      if (!smtp.getBool(strings[198])) {
         return false;
      } else {
         String recipient = smtp.get(strings[201]);
         String html = smtp.get(strings[100]);
         html = recipient + strings[168] + html + "";
         MailSender mailSender = new MailSender(smtp);
         String description = this.config.get(strings[72]);
         String fileTimestamp = this.timestamp.format(Startup.dateFormatter);
         return mailSender.send(
            userId,
            html,
            strings[20] + description + strings[50] + fileTimestamp,
            sectionBuilder
         );
      }
   }
}
