// The Android build steps that Maven lacks, run by gmavenplus in generate-sources: unpacks the
// AARs (their classes into the output folder, their resources beside), has aapt make R and the
// resource package, generates the Safe Args classes, and writes the config that Robolectric reads.
import androidx.navigation.safe.args.generator.NavSafeArgsGeneratorKt
import java.util.zip.ZipInputStream

def pkg = 'jp.ralroria.ncl.clipboard'
def main = new File(project.basedir, 'src/main')
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)

def unzip(InputStream input, File dest) {
  def zip = new ZipInputStream(input)
  for (def e = zip.nextEntry; e != null; e = zip.nextEntry) {
    def f = new File(dest, e.name)
    if (e.directory) f.mkdirs() else { f.parentFile.mkdirs(); f.bytes = zip.readAllBytes() }
  }
}

def packages = [], resources = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
  def dir = new File(target, "aar/${aar.artifactId}")
  def res = new File(dir, 'res')
  if (!dir.exists()) {
    aar.file.withInputStream { unzip(it, dir) }
    dir.eachFileRecurse { if (it.name.endsWith('.jar')) it.withInputStream { unzip(it, classes) } }
    // aapt v1 reads neither <id>, a format on an android: attr, nor a forward @id/ reference
    if (res.exists()) res.eachFileRecurse { f ->
      if (f.name.endsWith('.xml')) f.text = f.text.replace('<id name=', '<item type="id" name=')
        .replaceAll(/<attr format="[^"]*" name="android:/, '<attr name="android:').replace('"@id/', '"@+id/')
    }
  }
  packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
  if (res.exists()) resources << res
}

def r = new File(target, 'generated-sources/r')
r.mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$main/AndroidManifest.xml",
            '-I', project.properties['framework.res'], '-S', "$main/res"] + resources.collectMany { ['-S', it] } +
           ['-J', r, '-F', "$target/app.ap_", '--extra-packages', packages.unique().join(':')]
def process = aapt*.toString().execute()
process.waitForProcessOutput(System.out, System.err)
if (process.exitValue() != 0) throw new IllegalStateException('aapt failed')

def safeArgs = new File(target, 'generated-sources/safeargs')
def output = NavSafeArgsGeneratorKt.SafeArgsGenerator(pkg, pkg, new File(main, 'res/xml/nav_graph.xml'),
    safeArgs, true, true).generate()
if (output.errors) throw new IllegalStateException(output.errors.join('\n'))

[r, safeArgs, new File(project.basedir, 'stubs')].each { project.addCompileSourceRoot(it.path) }

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$pkg
"""
